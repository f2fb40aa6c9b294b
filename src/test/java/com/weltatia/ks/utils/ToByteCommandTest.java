package com.weltatia.ks.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frames a download sends for each kind of board line (the lines without one: EvaluateLogicTest). */
@RunWith(RobolectricTestRunner.class)
public class ToByteCommandTest {

    @Test
    public void boardLinesGiveTheirFrames() {
        assertArrayEquals(new byte[]{'D', 'X', 12, 'X', 1}, EvaluateLogic.toByteCommand("Dout12 = On"));
        assertArrayEquals(new byte[]{'V', 'X', 3, 'X', 90}, EvaluateLogic.toByteCommand("Servo3 = 90"));
        assertArrayEquals(new byte[]{'Q', 'X', 2, 'A', 4}, EvaluateLogic.toByteCommand("Pulse2_Var = C_Ain4"));
        assertArrayEquals(new byte[]{'T', 'X', 'M', 0x03, (byte) 0xE8}, EvaluateLogic.toByteCommand("Timer = 1000 msec"));
        assertArrayEquals(new byte[]{'T', 'X', 'S'}, EvaluateLogic.toByteCommand("Timer = 70000 sec"));
        assertArrayEquals(new byte[]{'W', 'X', 5, 'A', 7}, EvaluateLogic.toByteCommand("Value5 = 7"));
        assertArrayEquals(new byte[]{'W', 'X', 5, 'A'}, EvaluateLogic.toByteCommand("Value5 = 300"));
        assertArrayEquals(new byte[]{'E', 1, 2, '+', 3}, EvaluateLogic.toByteCommand("Value1 = Value2 + 3"));
        assertArrayEquals(new byte[]{'S', 1, 2, '*', 3}, EvaluateLogic.toByteCommand("Value1 = Value2 * Value3"));
        assertArrayEquals(new byte[]{'A', 'D', 4, 'X', 1}, EvaluateLogic.toByteCommand("If C_Din4 = 1"));
        assertArrayEquals(new byte[]{'A', 'B', 2, 'D', 100}, EvaluateLogic.toByteCommand("If C_Ain2 >= 100"));
        assertArrayEquals(new byte[]{'V', 'K', 1, 'F', 2}, EvaluateLogic.toByteCommand("If Value1 X= C_Din2"));
        assertArrayEquals(new byte[]{'Y', 'X', 'C', 'X', 'D'}, EvaluateLogic.toByteCommand("End If"));
        assertArrayEquals(new byte[]{'Y', 'X', 'A', 'X', 'B'}, EvaluateLogic.toByteCommand("Read_Controller"));
    }
}
