/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.weltatia.ks.connection;

public class Connection {

}
