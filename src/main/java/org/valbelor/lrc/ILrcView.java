package org.valbelor.lrc;

import java.util.List;

public interface ILrcView {

    void seekLrcToTime(long time);//seek the lrc to special position in according with the param "time".

    void setLrc(List<LrcRow> lrcData);//set the lrc data to current LrcView to display.

    void setListener(LrcViewListener l);//set the listener to listen the events in LrcView.

    interface LrcViewListener {

        /**
         * Reports a seek with the new position and the row at that position.
         */
        void onLrcSeeked(int newPosition, LrcRow row);
    }

}
