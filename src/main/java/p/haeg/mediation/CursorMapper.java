package p.haeg.mediation;

import android.database.Cursor;

/**
 * Maps the row at the cursor's current position to one object.
 */
public abstract class CursorMapper<E> {


    /**
     * Transforms a row to an instance of E.
     *
     * @param cursor the cursor with data, positioned on the row
     * @return instance of class E
     */
    public abstract E fromCursor(Cursor cursor);


}
