/*
 * Runs small programs through RunScreen and reads the LCD text to see which branches ran. Programs
 * are built from when blocks joined by taken. RunScreen.run starts a program, RunScreen.idle
 * advances it by the given milliseconds, and lcd reads what was last shown. Letters marked x
 * belong to branches that must stay closed.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The interpreter's branches: each If family, Goto and the timers. Each program appends a letter
 * to the LCD for every branch taken, so the LCD spells out which ones ran.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBranchTest {

    /**
     * Joins the blocks in order and adds one LCD_Update at the end, so every added letter shows in
     * one string.
     */
    private static String[] taken(String[]... blocks) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (String[] block : blocks) {
            java.util.Collections.addAll(lines, block);
        }
        lines.add("LCD_Update");
        return lines.toArray(new String[0]);
    }

    /**
     * Builds a three-line If block that adds one letter when the condition holds.
     */
    private static String[] when(String condition, String letter) {
        return new String[]{condition, "LCD_Add_Text = " + letter, "End If"};
    }

    @Test
    public void valueComparisonsTakeOnlyTheTrueBranches() {
        // Trace: Value1 2.5, Value2 6.25, Value3 5.25, Value4 2.625. Then = 6.25 gives a, 5.25 >
        // 2.5 gives b, 2.625 >= 2.6 gives c and Value1 <= Value1 gives d. X= is false here for
        // equal values.
        RunScreen screen = RunScreen.run(taken(
                new String[]{"Value1 = 2.5", "Value2 = Value1 * Value1", "Value3 = Value2 - 1", "Value4 = Value3 / 2"},
                when("If Value2 = 6.25", "a"), when("If Value2 X= 6.25", "x"),
                when("If Value3 > Value1", "b"), when("If Value3 < Value1", "x"),
                when("If Value4 >= 2.6", "c"), when("If Value4 <= 2.6", "x"),
                when("If Value1 <= Value1", "d")));
        RunScreen.idle(1000);
        assertEquals("abcd", screen.lcd());
    }

    @Test
    public void clockDayDateTextAndButtonConditions() {
        Date now = new Date();
        // Today's date in dd-MMM-yyyy with US month names, the form the Date condition is compared
        // with.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(now);
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        // Expected: the current hour gives a, Second >= 0 gives b, today's day and date give c and
        // d, and the time gives e. X= against a P_QR and a P_Speech_Text with no input gives f and
        // g, and an unpressed ButtonA1 with count 0 gives h.
        RunScreen screen = RunScreen.run(taken(
                new String[]{"Value1 = " + now.getHours(), "Value2 = 0"},
                when("If Hour = Value1", "a"), when("If Second >= Value2", "b"), when("If Minute < Value2", "x"),
                when("If Day = " + days[now.getDay()], "c"), when("If Day X= " + days[now.getDay()], "x"),
                when("If Date = " + today, "d"), when("If Date > " + today, "x"),
                when("If Time > 12:00:00 AM", "e"),
                when("If P_QR = anything", "x"), when("If P_QR X= anything", "f"),
                when("If P_Speech_Text X= hello", "g"),
                when("If ButtonA1 = Pressed", "x"), when("If ButtonA1_Count = 0", "h")));
        RunScreen.idle(1500);
        assertEquals("abcdefgh", screen.lcd());
    }

    @Test
    public void gotoLoopsAndTimersPause() {
        // Goto = 1 jumps back while Value1 < 3, so the loop ends showing 3. Then a 1 s timer and a
        // 300 ms timer from Value2 hold back the later texts.
        RunScreen screen = RunScreen.run("Value1 = Value1 + 1", "If Value1 < 3", "Goto = 1", "End If",
                "LCD_Show_Var = Value1", "LCD_Update", "Timer = 1 sec", "LCD_Show_Text = late",
                "LCD_Update", "Value2 = 300", "Timer_Msec_Var = Value2", "LCD_Show_Text = later", "LCD_Update");
        // Idles add up to 400, 1200, 1300 and 1700 ms: 3 before the first timer ends, late after
        // it, and later only after the second timer.
        RunScreen.idle(400);
        assertEquals("3", screen.lcd());
        RunScreen.idle(800);
        assertEquals("late", screen.lcd());
        RunScreen.idle(100);
        assertEquals("late", screen.lcd());
        RunScreen.idle(400);
        assertEquals("later", screen.lcd());
    }
}
