package com.dalnotia.golfshotlibrary.models;

import com.thoughtworks.xstream.XStream;

/**
 * Reads and writes the XML of the score models (PlayerScore, PlayerScore[], Scorecard and what
 * they hold). The core writes with toXML and the models read with fromXML, so both use the
 * aliases set up here.
 */
public class XStreamHelper {

    private static XStream sXStream;

    private static synchronized XStream xstream() {
        if (sXStream == null) {
            XStream xstream = new XStream();
            Class<?>[] types = {PlayerScore.class, HoleScore.class, Player.class, Scorecard.class,
                    ScorecardItem.class, ScorecardItemTotal.class};
            xstream.allowTypes(types);
            xstream.allowTypes(new Class<?>[]{PlayerScore[].class, HoleScore[].class, ScorecardItem[].class});
            for (Class<?> type : types) {
                String name = type.getSimpleName();
                xstream.alias(Character.toLowerCase(name.charAt(0)) + name.substring(1), type);
            }
            sXStream = xstream;
        }
        return sXStream;
    }

    public static Object fromXML(String xml) {
        return xstream().fromXML(xml);
    }

    public static String toXML(Object value) {
        return xstream().toXML(value);
    }
}
