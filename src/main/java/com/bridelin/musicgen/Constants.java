/*
 * Holds app-wide settings in static fields: local folder names for instruments, rhythms and
 * recordings, server and download addresses, counters and timings, and store product identifiers.
 * Every field except the four SKU strings lacks final, so other code can reassign them at runtime.
 */
package com.bridelin.musicgen;

public class Constants {
    public static String PrivateInstrumentsFolder = "instruments";
    public static String PrivateRhythmsFolder = "rhythms";
    public static String PrivateRecordingsFolder = "recordings";

    /**
     * The three list addresses differ only in the language path segment: en, es or pt.
     */
    public static String URLInstrumentsList = "https://api-main.example/en/instrument/list";
    public static String URLInstrumentsListes = "https://api-main.example/es/instrument/list";
    public static String URLInstrumentsListpt = "https://api-main.example/pt/instrument/list";
    /**
     * Ends in a slash so a file name can be appended directly to form a full address.
     */
    public static String URLInstrumentsFile = "https://api-main.example/files/";
    public static String serverTest = "https://api-test.example";
    public static String server1 = "https://api-first.example";
    public static String server2 = "https://api-second.example";
    public static String server3 = "https://api-third.example";
    public static String server4 = "https://api-fourth.example";
    public static String server5 = "https://api-fifth.example";


    public static String URLInstrumentsDownload = "https://api-main.example/instrument/notes/";

    public static String URLRhythmsList = "https://api-main.example/rhythms/list";
    public static String URLRhythmsFile = "https://api-main.example/rhythms/rhythmfile/";
    /**
     * Forty-eight names in one comma-joined string, in four groups numbered 1 to 4 with twelve
     * names each, all ending in .wav; splitting on commas gives them in this order.
     */
    public static String Filenames =
            "a1.wav,as1.wav,b1.wav,c1.wav,cs1.wav,d1.wav,ds1.wav,e1.wav,f1.wav,fs1.wav,g1.wav,gs1.wav," +
            "a2.wav,as2.wav,b2.wav,c2.wav,cs2.wav,d2.wav,ds2.wav,e2.wav,f2.wav,fs2.wav,g2.wav,gs2.wav," +
            "a3.wav,as3.wav,b3.wav,c3.wav,cs3.wav,d3.wav,ds3.wav,e3.wav,f3.wav,fs3.wav,g3.wav,gs3.wav," +
            "a4.wav,as4.wav,b4.wav,c4.wav,cs4.wav,d4.wav,ds4.wav,e4.wav,f4.wav,fs4.wav,g4.wav,gs4.wav";

    public static long timestoshowIntersticial = 4;  //Veces que se abre (Inicio)
    public static long timestoshowIntersticialCreate = 10;  //Cada cuantas canciones compuestas se muestra el intersticial
    public static long timestoshowIntersticialCreateafter = 10; // Cada 10 canciones luego de la primera
    public static long timestoshowIntersticialCreateFirst = 5;  //Primera vez que muestra el intersticial
    public static int Vecestotester = 20;
    public static int timetotester = 15000;  //Tiempo a testear
    public static int QUEUESIZE = 15;
    /**
     * 600000 is 10 × 60 × 1000, so this value is in milliseconds.
     */
    public static int timetorate=600000; //10min
    public static int launchestorate = 40;

    public final static String SKU_VIP = "melodypro";
    public final static String SKU_MELODY = "melody";
    public final static String SKU_MELODY100 = "melody100";
    public final static String SKU_MELODY50 = "melody50";
}
