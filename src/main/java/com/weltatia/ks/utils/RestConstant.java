package com.weltatia.ks.utils;

/**
 * REST Constant
 */
public interface RestConstant {
}
