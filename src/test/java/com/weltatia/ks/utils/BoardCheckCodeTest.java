package com.weltatia.ks.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The challenge ids built from a date and time, and the answers a genuine board must give. */
@RunWith(RobolectricTestRunner.class)
public class BoardCheckCodeTest {

    @Test
    public void bluetoothIdsAndTheirCheckCodes() {
        // Seconds pick the rule: CC = 12, 15 and 18 fall in each of the three ranges.
        assertEquals("QC15403220312", MyID.buildIdFromDate("QC", "05/03/24 10:20:15"));
        assertEquals("PA48", MyID.buildCheckedId("PA", "QC15403220312"));
        assertEquals("QC15103320315", MyID.buildIdFromDate("QC", "05/03/24 10:20:05"));
        assertEquals("PA29", MyID.buildCheckedId("PA", "QC15103320315"));
        assertEquals("DL15203420318", MyID.buildIdFromDate("DL", "05/03/24 10:20:45"));
        assertEquals("QB37", MyID.buildCheckedId("QB", "DL15203420318"));
    }

    @Test
    public void usbIdsAndTheirCheckCodes() {
        assertEquals("RT15032203210", MyID4USB.buildIdFromDate("RT", "05/03/24 10:20:05"));
        assertEquals("ZK28", MyID4USB.buildCheckedId("ZK", "RT15032203210"));
        assertEquals("DT15033056428", MyID4USB.buildIdFromDate("DT", "05/03/24 10:05:40"));
        assertEquals("ZM35", MyID4USB.buildCheckedId("ZM", "DT15033056428"));
        assertEquals("ZK186", MyID4USB.buildCheckedId("ZK", "RT00021032360"));
    }
}
