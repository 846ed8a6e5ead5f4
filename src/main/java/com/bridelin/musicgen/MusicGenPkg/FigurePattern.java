/*
 * Builds one group of note slots at random. Each slot gets a uniformly drawn entry of the scale
 * array. In the three-argument form, only the positions named by one randomly chosen entry of the
 * pattern list are drawn, and every other slot gets "nn". Both methods are static and keep no
 * state.
 */
package com.bridelin.musicgen.MusicGenPkg;

public class FigurePattern {



    public FigurePattern(String[] scale,int size) {

    }

    /**
     * A size of 0 returns an empty array. An empty scale with size above 0 throws, because the
     * index computes to 0.
     */
    public static String[] getRandomPattern(String[] scale, int size){
        String[] patternAux = new String[size];
        for (int i=0 ; i<patternAux.length; i++){
            patternAux[i]=scale[(int)(Math.random() * scale.length)];
        }
        return patternAux;
    }

    //Positions listed in a random entry of pattern get a value from scale, the rest get "nn"
    public static String[] getRandomPattern(String[] scale, int size, String[] pattern){
        String switchText;
        int switchPosition= 0;
        String[] patternAux = new String[size];
        if (pattern!=null){
            // Entries must hold ascending integer positions. For example, "0,2" with size 4 gives
            // [scale, nn, scale, nn]. With "2,0", position 0 is never matched and stays "nn".
            switchText=pattern[(int) (Math.random()*pattern.length)];
            String[] parts = switchText.split(",");
            for (int i=0 ; i<size; i++){
                if (switchPosition<parts.length){
                    if (i==Integer.parseInt(parts[switchPosition])){
                        patternAux[i]=scale[(int)(Math.random() * scale.length)];
                        switchPosition++;
                        continue;
                    }
                    patternAux[i]="nn";
                }
                else{ patternAux[i]="nn";}
            }
            return patternAux;
        }
        else{
            // With a null pattern, this falls back to the same uniform fill as the two-argument
            // form.
            for (int i=0 ; i<patternAux.length; i++){
                patternAux[i]=scale[(int)(Math.random() * scale.length)];
            }
            return patternAux;
        }
    }

}
