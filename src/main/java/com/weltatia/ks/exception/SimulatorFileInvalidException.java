package com.weltatia.ks.exception;

/**
 * Thrown when a circuit file does not start with the simulator file format line.
 */
public class SimulatorFileInvalidException extends Exception {
}
