/*
 * Builds server URLs for the instrument and rhythm list and download endpoints. A serverType equal
 * to SERVER_TYPE_TEST sends every URL to Constants.serverTest. Any other value draws a production
 * domain anew on each call through getServerDomain, so two URLs from one builder may point at
 * different hosts. Only the instruments-list URL includes the group segment.
 */
package com.bridelin.musicgen;

public class ServerUriBuilder {
    /**
     * It has no initializer, so it holds 0, and any serverType other than 1 selects production.
     */
    public static int SERVER_TYPE_PRODUCTION;
    public static int SERVER_TYPE_TEST = 1;

    public String group;
    public int serverType;

    public static String INSTRUMENTS_LIST_PATH = "/instrument/list";
    public static String RHYTHMS_LIST_PATH = "/rhythms/list";
    public static String RHYTHMS_FILE_PATH = "/rhythms/mp3/rhythmfile/";
    public static String INSTRUMENTS_FILES_PATH = "/mp3/files/";
    public static String INSTRUMENT_DOWNLOAD_PATH = "/instrument/mp3/notes/";

    public ServerUriBuilder(int serverType, String group) {
        this.serverType = serverType;
        this.group = group;
    }

    // Picks one of the production servers at random to spread the load
    public static String getServerDomain() {
        // Math.random returns a value in [0, 1), split into five bands of width 0.2. For example,
        // d = 0.45 fails the 0.2 and 0.4 checks and passes the 0.6 check, giving server3.
        double d = Math.random();

        if(d < 0.2) return Constants.server1;
        if(d < 0.4) return Constants.server2;
        if(d < 0.6) return Constants.server3;
        if(d < 0.8) return Constants.server4;
        return Constants.server5;
    }

    public String getURLInstrumentsList() {
        // For example, in test mode with group "x" this gives serverTest + "/x/instrument/list".
        return (serverType == SERVER_TYPE_TEST) ? Constants.serverTest + "/" + group + INSTRUMENTS_LIST_PATH : ServerUriBuilder.getServerDomain() + "/" + group + INSTRUMENTS_LIST_PATH;
    }

    public String getURLRhythmsList() {
        return (serverType == SERVER_TYPE_TEST) ? Constants.serverTest + RHYTHMS_LIST_PATH : ServerUriBuilder.getServerDomain() + RHYTHMS_LIST_PATH;
    }

    public String getURLRhythmsFile() {
        return (serverType == SERVER_TYPE_TEST) ? Constants.serverTest + RHYTHMS_FILE_PATH : ServerUriBuilder.getServerDomain() + RHYTHMS_FILE_PATH;
    }

    public String getURLInstrumentsFile() {
        return (serverType == SERVER_TYPE_TEST) ? Constants.serverTest + INSTRUMENTS_FILES_PATH : ServerUriBuilder.getServerDomain() + INSTRUMENTS_FILES_PATH;
    }

    public String getURLInstrumentsDownload() {
        return (serverType == SERVER_TYPE_TEST) ? Constants.serverTest + INSTRUMENT_DOWNLOAD_PATH : ServerUriBuilder.getServerDomain() + INSTRUMENT_DOWNLOAD_PATH;
    }
}
