/*
 * Localizes two fixed labels, "Metronome" and "No rhythm", into Spanish or Portuguese based on the
 * default locale's language code. Any other word, or any other language, comes back unchanged.
 */
package com.bridelin.musicgen.Languages;

import java.util.Locale;

public class Languages {

    public static String traslate(String word){
        // The language is read on every call, and a null word throws NullPointerException at the
        // equals check.
        String language = Locale.getDefault().getLanguage();
        if(word.equals("Metronome") || word.equals("No rhythm")){
            if(language.equals("es")){
                if(word.equals("No rhythm")){
                    word = "Sin ritmo";
                } else {
                    word = "Metrónomo";
                }
            } else {
                // Example: "No rhythm" with language "pt" returns "Sem ritmo", while "en" skips
                // both branches.
                if (language.equals("pt")){
                    if(word.equals("No rhythm")){
                        word = "Sem ritmo";
                    } else {
                        word = "Metrônomo";
                    }
                }
            }
        }
        return word;
    }
}
