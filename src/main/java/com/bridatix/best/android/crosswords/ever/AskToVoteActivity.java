/*
 * Shows a full-screen prompt asking the user to vote and logs the yes or no answer as an analytics
 * event before closing. onCreate sets the layout and fetches the shared tracker from the
 * application object. onStart fills the text and buttons from HTML string resources and scales
 * their text to the stored screen width. The two handlers take a View, as click handlers do, and
 * rely on the tracker that onCreate has already set.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AskToVoteActivity extends Activity{
	
	private Tracker tracker;

	// 投票Yes
	public void AnswerVoteYes(View v) {
		// 发送Event
	    tracker.setScreenName("Initial Menu Activity");
	    // The yes and no paths send the same category and action, so only the label tells the
	    // answers apart; the screen name is set to the menu screen first so the hit is counted
	    // there.
	    tracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Initial Menu Actions")
	            .setAction("Answer Ask To Vote")
	            .setLabel("Yes")
	            .setValue(0L)
	            .build());
		
		// Opens the vote page through the main activity's static helper, then finishes so the
		// prompt is removed once the user has answered.
		MainActivity.openVotePage(AskToVoteActivity.this);
		finish();
	}
	
	// Close弹出
	public void closeAskToVote(View v) {
		// 发送Event
	    tracker.setScreenName("Initial Menu Activity");
	    tracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Initial Menu Actions")
	            .setAction("Answer Ask To Vote")
	            .setLabel("No")
	            .setValue(0L)
	            .build());
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// feature requests once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏

		setContentView(R.layout.activity_vote_screen);
		
		// Get tracker.
		tracker = ((ITSGApplication) getApplication()).getTracker(
				TrackerKey.APP_TRACKER);
	}
  
	@Override
	protected void onStart() {  
		super.onStart();    
	
		TextView txtV = (TextView) AskToVoteActivity.this.findViewById(R.id.voteText);
		Button buttonYes = (Button) AskToVoteActivity.this.findViewById(R.id.btn_vote_yes);
		Button buttonNo = (Button) AskToVoteActivity.this.findViewById(R.id.btn_vote_no);
		
		txtV.setText(Html.fromHtml(getString(R.string.vote)));
		buttonYes.setText(Html.fromHtml(getString(R.string.vote_yes)));
		buttonNo.setText(Html.fromHtml(getString(R.string.vote_no)));
		
		// A stored width of 0 keeps the layout's own text sizes. Otherwise a width of 1080 gives
		// 54 px body text (1080/20) and 27 px button text (1080/40).
		if(SettingsManager.getScreenWidth() != 0){
			txtV.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth()/20);
			buttonYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth()/40);
			buttonNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth()/40);
		}
	}  
	
	
}
