package y2;

import android.view.View;

import com.example.autoservice.MainActivity;
import com.example.autoservice.myApplication;

public final class AudioChannelClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int[] channelButtonIds;
    public final int audioId;

    public AudioChannelClickListener(MainActivity activity, int[] channelButtonIds, int audioId) {
        this.activity = activity;
        this.channelButtonIds = channelButtonIds;
        this.audioId = audioId;
    }

    @Override
    public final void onClick(View v) {
        for (int i = 0; i < channelButtonIds.length; i++) {
            View button = v.getRootView().findViewById(channelButtonIds[i]);
            button.setSelected(button == v);
            if (button == v) myApplication.appendLog("audio " + audioId + " channel:" + i);
        }
    }
}
