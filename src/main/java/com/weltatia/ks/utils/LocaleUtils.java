/*
 * Provides state or province names for a few countries from a fixed table, returned as a sorted
 * list.
 */
package com.weltatia.ks.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class LocaleUtils {
    /**
     * Keyed by exact English country name, with each value holding every state in one '|'
     * separated string; only Malaysia, Brunei, Indonesia and Thailand are present.
     */
    static HashMap<String, String> stateMap = new HashMap<String, String>();
    static {
        // states per country, separated by '|'
        stateMap.put("Malaysia", "Johor|Kedah|Kelantan|Kuala Lumpur|Labuan|Malacca|Negeri Sembilan|Pahang|Penang|Perak|Perlis|Putrajaya|Sabah|Sarawak|Selangor|Terengganu");
        stateMap.put("Brunei", "Brunei-Muara|Belait|Tutong|Temburong");
        stateMap.put("Indonesia", "Aceh|Bali|Bangka Belitung Islands|Banten|Bengkulu|Central Java|Central Kalimantan|Central Sulawesi|East Java|East Kalimantan|East Nusa Tenggara|Gorontalo|Special Capital Region of Jakarta|Jambi|Lampung|Maluku|North Kalimantan|North Maluku|North Sulawesi|North Sumatra|Papua|Riau|Riau Islands|Southeast Sulawesi|South Kalimantan|South Sulawesi|South Sumatra|West Java|West Kalimantan|West Nusa Tenggara|West Papua|West Sulawesi|West Sumatra|Special Region of Yogyakarta");
        stateMap.put("Thailand", "Bangkok|Amnat Charoen|Ang Thong|Bueng Kan|Buriram|Chachoengsao|Chai Nat|Chaiyaphum|Chanthaburi|Chiang Mai|Chiang Rai|Chonburi|Chumphon|Kalasin|Kamphaeng Phet|Kanchanaburi|Khon Kaen|Krabi|Lampang|Lamphun|Loei|Lopburi|Mae Hong Son|Maha Sarakham|Mukdahan|Nakhon Nayok|Nakhon Pathom|Nakhon Phanom|Nakhon Ratchasima|Nakhon Sawan|Nakhon Si Thammarat|Nan|Narathiwat|Nong Bua Lamphu|Nong Khai|Nonthaburi|Pathum Thani|Pattani|Phang Nga|Phatthalung|Phayao|Phetchabun|Phetchaburi|Phichit|Phitsanulok|Phra Nakhon Si Ayutthaya|Phrae|Phuket|Prachinburi|Prachuap Khiri Khan|Ranong|Ratchaburi|Rayong|Roi Et|Sa Kaeo|Sakon Nakhon|Samut Prakan|Samut Sakhon|Samut Songkhram|Saraburi|Satun|Sing Buri|Sisaket|Songkhla|Sukhothai|Suphan Buri|Surat Thani|Surin|Tak|Trang|Trat|Ubon Ratchathani|Udon Thani|Uthai Thani|Uttaradit|Yala|Yasothon");
    }
    
    /**
     * An unknown or null country finds no entry and gives an empty list; each call builds a new
     * list, so callers may change it.
     */
    public static ArrayList<String> getStates(String country) {
        ArrayList<String> states = new ArrayList<String>();
        //"state_1|state_2|state_3"  
        String result = stateMap.get(country);
        if (result != null) {
            Logger.debug("LocaleUtils", "states:"+result);
            // The pipe is escaped because split takes a regular expression, where a bare '|' would
            // match the empty string.
            String[] tokens = result.split("\\|");
            for (String token : tokens) {
                states.add(token);
            }
        }
        // The order in the table is not kept: for Thailand, "Bangkok", listed first, sorts after
        // "Ang Thong", and case is ignored when comparing.
        Collections.sort(states, String.CASE_INSENSITIVE_ORDER);
        return states;
    }
}
