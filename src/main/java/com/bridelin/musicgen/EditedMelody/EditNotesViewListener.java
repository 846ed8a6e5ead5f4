/*
 * EditNotesView calls these on cell release and on note toggle; gridX receives the row and gridY
 * the column.
 */
package com.bridelin.musicgen.EditedMelody;

public interface EditNotesViewListener
{
    void onGridReleased(int gridX, int gridY, boolean toggledOn, String note);

    void onNoteToggled(int gridX, int gridY, boolean toggledOn, String note);


}
