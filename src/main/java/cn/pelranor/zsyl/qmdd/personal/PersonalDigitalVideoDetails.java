/*
 * Video detail screen. It sizes a VideoView to the screen width at a 16:9 ratio, attaches a
 * MediaController to it, and fills the title and description text views from the inherited title
 * and description fields. onCreate looks up both text views before calling initViews, which writes
 * into them.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pelranor.zsyl.qmdd.activity.R;

public class PersonalDigitalVideoDetails extends PersonalDigitalDetails {

    private String TAG = "PersonalDigitalVideoDetails" ;
    public VideoView videoView ;
    public TextView describtionText ;
    public TextView titleText ;

    public void initViews(){
        videoView = (VideoView) findViewById(R.id.video_view);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widPixels = metrics.widthPixels;
        // Integer height for a 16:9 frame. Example: a width of 1080 gives 9720 / 16, which is 607.
        int heiPixels = widPixels * 9 / 16 ;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widPixels,heiPixels);
        videoView.setLayoutParams(params);
        videoView.setVideoURI(Uri.parse("http://tb-video.bdstatic.com/tieba-smallvideo/2778_946f8243c53b8ce21ede8f5e2455911c.mp4"));
        initMediaController();
        titleText.setText(title);
        describtionText.setText(description);
    }

    public void initMediaController(){
        MediaController mediaController = new MediaController(this);
        // The controller's play, pause and seek buttons drive this VideoView.
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
    }

    public void onBackClick(View view){
        // Only the view with the back id closes the screen.
        if (view.getId() == R.id.back){
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_digital_vedio_details);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.digital_video_detail);
        describtionText = (TextView) findViewById(R.id.describtion);
        titleText = (TextView) findViewById(R.id.personal_digital_detail_title);
        // initViews writes to titleText and describtionText, so both must be found first.
        initViews();
    }
}
