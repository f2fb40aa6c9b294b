/*
 * Performs decimal arithmetic on doubles and numeric strings through BigDecimal, plus rounding and
 * formatting helpers. The string variants parse with Double.parseDouble and call the double
 * variants, so malformed input throws NumberFormatException.
 */
package com.weltatia.ks.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class MathUtils {
    public static double add2(double value1, double value2) {
        // BigDecimal.valueOf uses the shortest decimal string of each double, so add2(0.1, 0.2)
        // gives 0.3 rather than 0.30000000000000004.
        return BigDecimal.valueOf(value1).add(BigDecimal.valueOf(value2)).doubleValue();
    }
    
    /**
     * value1 divided by value2, rounded half up to 2 decimal places
     */
    public static double divide2(double value1, double value2) {
        // divide2(1, 3) gives 0.33; a zero divisor throws ArithmeticException.
        return BigDecimal.valueOf(value1).divide(BigDecimal.valueOf(value2), 2, RoundingMode.HALF_UP).doubleValue();
    }
    
    /**
     * value1 divided by value2 
     */    
    public static double divideStrings (String value1, String value2) {
        Logger.debug("MathUtils", "value1="+value1+";value2="+value2);
        return divide2(Double.parseDouble(value1), Double.parseDouble(value2));
    }
    
    public static double multiply2(double value1, double value2) {
        return BigDecimal.valueOf(value1).multiply(BigDecimal.valueOf(value2)).doubleValue();
    }
    
    public static double round(double value, int decimalPlace) {
        // The constructor takes the exact binary value of the double, unlike valueOf, so 2.675 is
        // stored slightly below itself and rounds to 2.67.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }    
    
    public static String formatDecimal(String value, int decimalPlace) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        // Forcing '.' keeps the output the same in every locale; trailing zeros are dropped, so
        // ("2.50", 2) gives "2.5" and ("3.14159", 2) gives "3.14".
        DecimalFormat decimalFormat = new DecimalFormat("0", symbols);
        decimalFormat.setMaximumFractionDigits(decimalPlace);
        return decimalFormat.format(Double.valueOf(value));
    }
    
    public static double subtract2(double value1, double value2) {
        return BigDecimal.valueOf(value1).subtract(BigDecimal.valueOf(value2)).doubleValue();
   }
      
    public static double addStrings(String value1, String value2) {
         return add2(Double.parseDouble(value1), Double.parseDouble(value2));
     }
    
    public static double multiplyStrings(String value1, String value2) {
        return multiply2(Double.parseDouble(value1), Double.parseDouble(value2));
    }
     
    public static double subtractStrings(String value1, String value2) {
         return subtract2(Double.parseDouble(value1), Double.parseDouble(value2));
    }
}
