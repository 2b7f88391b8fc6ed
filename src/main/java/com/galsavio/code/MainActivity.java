/*
 * Runs a code-breaking game in which a random four-digit code with distinct digits is drawn, using
 * 1 to 6 in the easy layout and 1 to 9 in the hard one. The player fills four input fields from a
 * keypad, and each submitted guess is scored by exact-position matches and by code digits found
 * anywhere in the guess. setGameMode inflates the chosen layout, wires every handler and calls
 * startNewGame, which resets the guess list, the fields, the code and the clock. Keypad presses
 * fill the active field, hide digits already used and move focus to the next empty field. The
 * check button scores the guess, appends it to the list and ends the game on four exact matches or
 * after ten guesses. A clock counting tenths of a second starts on the first key press, and the
 * best time for each mode is kept in shared preferences.
 */
package com.galsavio.code;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galsavio.code.adapter.CodeAdapter;
import com.galsavio.code.list.CodeLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game state lives partly in fields and partly in view tags: each input field's tag holds the
 * entered digit as a string, or an empty string when the field is empty.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Keypad buttons; each tag holds its digit as a string, which the click handler parses and
	 * copies into the active field. Buttons 7 to 9 are only looked up in hard mode.
	 */
	private Button mButton_1;
	private Button mButton_2;
	private Button mButton_3;
	private Button mButton_4;
	private Button mButton_5;
	private Button mButton_6;
	private Button mButton_7;
	private Button mButton_8;
	private Button mButton_9;
	/**
	 * Containers of the keypad buttons; hiding one hides a digit that is already entered in the
	 * current guess.
	 */
	private RelativeLayout mButton_Layout_1;
	private RelativeLayout mButton_Layout_2;
	private RelativeLayout mButton_Layout_3;
	private RelativeLayout mButton_Layout_4;
	private RelativeLayout mButton_Layout_5;
	private RelativeLayout mButton_Layout_6;
	private RelativeLayout mButton_Layout_7;
	private RelativeLayout mButton_Layout_8;
	private RelativeLayout mButton_Layout_9;
	/**
	 * The four guess fields; clicking one makes it active.
	 */
	private RelativeLayout mInput_1;
	private RelativeLayout mInput_2;
	private RelativeLayout mInput_3;
	private RelativeLayout mInput_4;
	/**
	 * Field that the next keypad press fills, or null when every field holds a digit.
	 */
	private RelativeLayout mActiveInput;
	/**
	 * Secret code digits, distinct from each other, set by generateNewCode.
	 */
	private int mCode_1;
	private int mCode_2;
	private int mCode_3;
	private int mCode_4;
	private ListView lvCodeLines;
	/**
	 * Set when a game is won or lost; blocks selecting input fields until startNewGame clears it.
	 */
	private boolean mFinished;
	/**
	 * True while the nine-digit layout is active; decides the digit range, the extra keypad
	 * buttons and the preference key for the best time.
	 */
	private boolean hard;
	/**
	 * Non-null only while the clock runs; startTimer and stopTimer use null as the stopped state.
	 */
	private Timer mTimer = null;
	/**
	 * Elapsed time in tenths of a second, raised by one per timer tick.
	 */
	private int mCurrentTime;
	/**
	 * Best time for the current mode in tenths of a second, or -1 when none is stored.
	 */
	private int mBestTime;
	InterstitialAd mInterstitialAd;

	/**
	 * Scored guesses of the current game in order; its size is the guess count compared against
	 * ten.
	 */
	private List<CodeLine> mCodeLines = new ArrayList<CodeLine>();
	/**
	 * Loud tone for win and loss; the quieter generator at volume 80 plays key clicks and the
	 * sound for a wrong guess. Both are released in onDestroy.
	 */
	private ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC,
			ToneGenerator.MAX_VOLUME);
	private ToneGenerator toneLight = new ToneGenerator(
			AudioManager.STREAM_MUSIC, 80);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    requestNewInterstitial();
	    mInterstitialAd.setAdListener(new AdListener() {
	      @Override
	      public void onAdLoaded()
	      {
	    	  
	      }
	      // Each closed ad triggers a new load so one can be ready for the next game.
	      @Override
	      public void onAdClosed()
	      {
	        requestNewInterstitial();
	      }
	    });
		
		setGameMode(false, true);
		
		GameModeDialogFragment newFragment = GameModeDialogFragment.newInstance();
	    newFragment.show(this.getSupportFragmentManager(), "");

	    // The launch is counted for the rating prompt only on a fresh start, not when the activity
	    // is recreated from saved state.
	    if (savedInstanceState == null) {
	    	Appirater.appLaunched(this);
	    }
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		tone.release();
		toneLight.release();
		super.onDestroy();
	}
	
	/**
	 * Rebuilds the whole screen for one mode: setContentView replaces every view, so all view
	 * fields are looked up again and their listeners reattached. noAd suppresses the interstitial,
	 * as on the first call from onCreate.
	 */
	public void setGameMode(boolean hard, boolean noAd)
	{
		this.hard = hard;
		if (hard) {
			setContentView(R.layout.activity_main_hard);
		} else {
			setContentView(R.layout.activity_main);
		}
		
		Button mButtonNew = (Button) findViewById(R.id.button_new);
		mButtonNew.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {   
		    	GameModeDialogFragment newFragment = GameModeDialogFragment.newInstance();
			    newFragment.show(MainActivity.this.getSupportFragmentManager(), "");
		    }
		});
		
		Button mButtonInfo = (Button) findViewById(R.id.button_info);
		mButtonInfo.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {   
		    	Intent intent = new Intent(MainActivity.this, InfoActivity.class);
				startActivity(intent);
		    }
		});
		
		// The adapter is bound to the current guess list here; startNewGame replaces both at the
		// end of this method.
		lvCodeLines = (ListView) findViewById(R.id.listview_codelines);
		ListAdapter adapter = new CodeAdapter(getLayoutInflater(), mCodeLines);
		lvCodeLines.setAdapter(adapter);
		

		mInput_1 = (RelativeLayout) findViewById(R.id.input_1);
		mInput_1.setOnClickListener(mInputClickHandler);

		mInput_2 = (RelativeLayout) findViewById(R.id.input_2);
		mInput_2.setOnClickListener(mInputClickHandler);

		mInput_3 = (RelativeLayout) findViewById(R.id.input_3);
		mInput_3.setOnClickListener(mInputClickHandler);

		mInput_4 = (RelativeLayout) findViewById(R.id.input_4);
		mInput_4.setOnClickListener(mInputClickHandler);

		mButton_Layout_1 = (RelativeLayout) findViewById(R.id.button_layout_1);
		mButton_Layout_2 = (RelativeLayout) findViewById(R.id.button_layout_2);
		mButton_Layout_3 = (RelativeLayout) findViewById(R.id.button_layout_3);
		mButton_Layout_4 = (RelativeLayout) findViewById(R.id.button_layout_4);
		mButton_Layout_5 = (RelativeLayout) findViewById(R.id.button_layout_5);
		mButton_Layout_6 = (RelativeLayout) findViewById(R.id.button_layout_6);
		
		// Only the hard layout has digits 7 to 9; these fields are read only when hard is true.
		if (hard) {
			mButton_Layout_7 = (RelativeLayout) findViewById(R.id.button_layout_7);
			mButton_Layout_8 = (RelativeLayout) findViewById(R.id.button_layout_8);
			mButton_Layout_9 = (RelativeLayout) findViewById(R.id.button_layout_9);
		}		

		mButton_1 = (Button) findViewById(R.id.button_1);
		mButton_1.setOnClickListener(mButtonClickHandler);

		mButton_2 = (Button) findViewById(R.id.button_2);
		mButton_2.setOnClickListener(mButtonClickHandler);

		mButton_3 = (Button) findViewById(R.id.button_3);
		mButton_3.setOnClickListener(mButtonClickHandler);

		mButton_4 = (Button) findViewById(R.id.button_4);
		mButton_4.setOnClickListener(mButtonClickHandler);

		mButton_5 = (Button) findViewById(R.id.button_5);
		mButton_5.setOnClickListener(mButtonClickHandler);

		mButton_6 = (Button) findViewById(R.id.button_6);
		mButton_6.setOnClickListener(mButtonClickHandler);
		
		if (hard) {
			mButton_7 = (Button) findViewById(R.id.button_7);
			mButton_7.setOnClickListener(mButtonClickHandler);

			mButton_8 = (Button) findViewById(R.id.button_8);
			mButton_8.setOnClickListener(mButtonClickHandler);

			mButton_9 = (Button) findViewById(R.id.button_9);
			mButton_9.setOnClickListener(mButtonClickHandler);			
		}
		
		// Each mode keeps its own best time under its own key; a missing key yields -1, which
		// setBestTime treats as no record.
		SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (hard) {
			mBestTime = settings.getInt("BestTimeHard", -1);
		} else {
			mBestTime = settings.getInt("BestTime", -1);
		}
		setBestTime();
		
		Button mButtonCheck = (Button) findViewById(R.id.button_check);
		mButtonCheck.setOnClickListener(new View.OnClickListener() {
		    // A guess is scored only when all four fields hold a digit.
		    public void onClick(View arg0) {   
		        if (mInput_1.getTag().equals("") || mInput_2.getTag().equals("") || mInput_3.getTag().equals("") || mInput_4.getTag().equals(""))
		        {
		    		return;
		        }
		        
		    	int inputCode_1 = Integer.parseInt(mInput_1.getTag().toString());
		    	int inputCode_2 = Integer.parseInt(mInput_2.getTag().toString());
		    	int inputCode_3 = Integer.parseInt(mInput_3.getTag().toString()); 
		    	int inputCode_4 = Integer.parseInt(mInput_4.getTag().toString());
		    	
		    	// If the very first guess equals the code, a new code is drawn and this guess is
		    	// then scored against the new code, so it is scored like any other first guess.
		    	if (mCodeLines.size() == 0 && inputCode_1 == mCode_1 && inputCode_2 == mCode_2 && inputCode_3 == mCode_3 && inputCode_4 == mCode_4)
		        {
		    		// zu einfach, neuen Code generieren
		    		generateNewCode();
		        }		
		        
				CodeLine newCodeLine = new CodeLine();
				newCodeLine.setCode_1(inputCode_1);
				newCodeLine.setCode_2(inputCode_2);
				newCodeLine.setCode_3(inputCode_3);
				newCodeLine.setCode_4(inputCode_4);
				
				// Example with code 1234 and guess 1325: only the first position matches, so
				// strikes is 1; the code digits 1, 2 and 3 occur in the guess, so nearly is 3.
				int strikes = getStrikes(inputCode_1, inputCode_2, inputCode_3, inputCode_4);
				newCodeLine.setStrikes(strikes);
				
				int nearly = getNearly(inputCode_1, inputCode_2, inputCode_3, inputCode_4);
				newCodeLine.setNearly(nearly);
				
		        mCodeLines.add(newCodeLine);
		        
		        // A fresh adapter is set, and the list is scrolled to the newest guess, which sits
		        // at the bottom.
		        ListAdapter adapter = new CodeAdapter(getLayoutInflater(), mCodeLines);
		        lvCodeLines.setAdapter(adapter);
		        lvCodeLines.setSelection(adapter.getCount() - 1);
		        
		        // The win test comes before the guess limit, so four matches on the tenth guess
		        // still count as a win.
		        if (strikes == 4)
		        {
		        	// Gewinnen
		        	Log.d("CODE","Win");
		        	
		    		// Hiding the keypad and setting mFinished stops further input for this game.
		    		mFinished = true;	        	
		    		View vButtons = findViewById(R.id.layout_buttons);
		    		vButtons.setVisibility(View.INVISIBLE);
		    		TextView tvText = (TextView) findViewById(R.id.text);
		    		tvText.setText(R.string.wintext);
		        	tvText.setVisibility(View.VISIBLE);
		        	stopTimer();
		        	
		    		// check for new bestime
		    		if (mBestTime == -1 || mBestTime > mCurrentTime)
		    		{
		    			// Both times are in tenths of a second; the lower value is better, and -1
		    			// means there is no earlier record.
		    			mBestTime = mCurrentTime;
		    			SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
		    			if (hard) {
				    		SharedPreferences.Editor editor = settings.edit();
				    		editor.putInt("BestTimeHard", mBestTime);
				    		editor.apply();		    				
		    			} else {
				    		SharedPreferences.Editor editor = settings.edit();
				    		editor.putInt("BestTime", mBestTime);
				    		editor.apply();	    				
		    			}
		    			setBestTime();
		    		}		    			        		        	
		        	
		        	tone.startTone(ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE);
		        } else if (mCodeLines.size() == 10) {
		        	// Verloren
		        	Log.d("CODE","Lose");
		        	
		    		// Ten guesses without a win end the game and reveal the secret code in the
		    		// input fields.
		    		mFinished = true;	        	
		    		View vButtons = findViewById(R.id.layout_buttons);
		    		vButtons.setVisibility(View.INVISIBLE);
		    		TextView tvText = (TextView) findViewById(R.id.text);
		    		tvText.setText(R.string.losetext);
		        	tvText.setVisibility(View.VISIBLE);
		    		setRightCode();
		        	stopTimer();		        	
		        	
		        	tone.startTone(ToneGenerator.TONE_CDMA_ABBR_INTERCEPT);
		        } else {
		        	// neue Eingabe
		        	clearFields();
		    		// clearFields has emptied every field, so this makes every keypad digit
		    		// visible again for the next guess.
		    		checkAviableNumbers();
		    		
		    		//  "light" ton
		    		toneLight.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
		        }
		    }
		});
		
		// With a German locale, localized images are used for the new-game and check buttons.
		if (Locale.getDefault().getLanguage().equals("de"))
		{
			mButtonNew.setBackgroundResource(R.drawable.button_neu);
			mButtonCheck.setBackgroundResource(R.drawable.button_bottom_los);
		}

		// Focuses the first field; startNewGame sets it again through clearFields.
		setActiveInputView(mInput_1);

		startNewGame();
		
		// The ad is shown only if one has finished loading and the caller did not ask to skip it.
		if(mInterstitialAd.isLoaded() && !noAd) 
		{
	        mInterstitialAd.show();
	    }
	}
	
	/**
	 * Reveals the code after a loss by putting each digit's image into its number view and the
	 * digit, as an Integer, into that view's tag.
	 */
	private void setRightCode()
	{
		ImageView numberView_1 = (ImageView) findViewById(R.id.input_number_1);
		numberView_1.setTag(mCode_1);
		// A value outside 1 to 9 would leave the image unchanged; generateNewCode only yields
		// values from 1 to 9.
		switch (mCode_1)
		{
			case 1:
				numberView_1.setImageResource(R.drawable.number_typed_1);
				break;
			case 2:
				numberView_1.setImageResource(R.drawable.number_typed_2);
				break;
			case 3:
				numberView_1.setImageResource(R.drawable.number_typed_3);
				break;
			case 4:
				numberView_1.setImageResource(R.drawable.number_typed_4);
				break;
			case 5:
				numberView_1.setImageResource(R.drawable.number_typed_5);
				break;
			case 6:
				numberView_1.setImageResource(R.drawable.number_typed_6);
				break;
			case 7:
				numberView_1.setImageResource(R.drawable.number_typed_7);
				break;	
			case 8:
				numberView_1.setImageResource(R.drawable.number_typed_8);
				break;	
			case 9:
				numberView_1.setImageResource(R.drawable.number_typed_9);
				break;					
		}
		
		ImageView numberView_2 = (ImageView) findViewById(R.id.input_number_2);
		numberView_2.setTag(mCode_2);
		switch (mCode_2)
		{
			case 1:
				numberView_2.setImageResource(R.drawable.number_typed_1);
				break;
			case 2:
				numberView_2.setImageResource(R.drawable.number_typed_2);
				break;
			case 3:
				numberView_2.setImageResource(R.drawable.number_typed_3);
				break;
			case 4:
				numberView_2.setImageResource(R.drawable.number_typed_4);
				break;
			case 5:
				numberView_2.setImageResource(R.drawable.number_typed_5);
				break;
			case 6:
				numberView_2.setImageResource(R.drawable.number_typed_6);
				break;
			case 7:
				numberView_2.setImageResource(R.drawable.number_typed_7);
				break;	
			case 8:
				numberView_2.setImageResource(R.drawable.number_typed_8);
				break;	
			case 9:
				numberView_2.setImageResource(R.drawable.number_typed_9);
				break;				
		}
		
		ImageView numberView_3 = (ImageView) findViewById(R.id.input_number_3);
		numberView_3.setTag(mCode_3);
		switch (mCode_3)
		{
			case 1:
				numberView_3.setImageResource(R.drawable.number_typed_1);
				break;
			case 2:
				numberView_3.setImageResource(R.drawable.number_typed_2);
				break;
			case 3:
				numberView_3.setImageResource(R.drawable.number_typed_3);
				break;
			case 4:
				numberView_3.setImageResource(R.drawable.number_typed_4);
				break;
			case 5:
				numberView_3.setImageResource(R.drawable.number_typed_5);
				break;
			case 6:
				numberView_3.setImageResource(R.drawable.number_typed_6);
				break;
			case 7:
				numberView_3.setImageResource(R.drawable.number_typed_7);
				break;	
			case 8:
				numberView_3.setImageResource(R.drawable.number_typed_8);
				break;	
			case 9:
				numberView_3.setImageResource(R.drawable.number_typed_9);
				break;					
		}
		
		ImageView numberView_4 = (ImageView) findViewById(R.id.input_number_4);
		numberView_4.setTag(mCode_4);
		switch (mCode_4)
		{
			case 1:
				numberView_4.setImageResource(R.drawable.number_typed_1);
				break;
			case 2:
				numberView_4.setImageResource(R.drawable.number_typed_2);
				break;
			case 3:
				numberView_4.setImageResource(R.drawable.number_typed_3);
				break;
			case 4:
				numberView_4.setImageResource(R.drawable.number_typed_4);
				break;
			case 5:
				numberView_4.setImageResource(R.drawable.number_typed_5);
				break;
			case 6:
				numberView_4.setImageResource(R.drawable.number_typed_6);
				break;
			case 7:
				numberView_4.setImageResource(R.drawable.number_typed_7);
				break;		
			case 8:
				numberView_4.setImageResource(R.drawable.number_typed_8);
				break;	
			case 9:
				numberView_4.setImageResource(R.drawable.number_typed_9);
				break;					
		}
	}

	/**
	 * Builds a request that marks one device as a test device and starts an asynchronous load; the
	 * listener set in onCreate reloads after each close.
	 */
	private void requestNewInterstitial() 
	{
	    AdRequest adRequest = new AdRequest.Builder().
	    	addTestDevice("YOUR_DEVICE_HASH").
	    	build();

	    mInterstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Counts the positions where the guess digit equals the code digit, from 0 to 4; 4 means the
	 * code is solved.
	 */
	private int getStrikes(int inputCode_1, int inputCode_2, int inputCode_3, int inputCode_4)
	{
		int ret = 0;
		
		if (mCode_1 == inputCode_1)
		{
			ret++;
		}
		
		if (mCode_2 == inputCode_2)
		{
			ret++;
		}
		
		if (mCode_3 == inputCode_3)
		{
			ret++;
		}
		
		if (mCode_4 == inputCode_4)
		{
			ret++;
		}
				
		return ret;
	}
	
	/**
	 * Counts the code digits that occur anywhere in the guess, including at their own position, so
	 * for the same guess the result is never below getStrikes. Because the code digits are
	 * distinct, each one adds at most one.
	 */
	private int getNearly(int inputCode_1, int inputCode_2, int inputCode_3, int inputCode_4)
	{
		int ret = 0;
		
		if (mCode_1 == inputCode_1 || mCode_1 == inputCode_2 || mCode_1 == inputCode_3 || mCode_1 == inputCode_4)
		{
			ret++;
		}		

		if (mCode_2 == inputCode_1 || mCode_2 == inputCode_2 || mCode_2 == inputCode_3 || mCode_2 == inputCode_4)
		{
			ret++;
		}
		
		if (mCode_3 == inputCode_1 || mCode_3 == inputCode_2 || mCode_3 == inputCode_3 || mCode_3 == inputCode_4)
		{
			ret++;
		}
		
		if (mCode_4 == inputCode_1 || mCode_4 == inputCode_2 || mCode_4 == inputCode_3 || mCode_4 == inputCode_4)
		{
			ret++;
		}
		
		return ret;
	}
	

	/**
	 * Maps the active field to its highlight image. It throws IllegalStateException when
	 * mActiveInput is null or is none of the four fields, so callers must check for null first.
	 */
	private ImageView getActiveInputBackgroundView() {
		ImageView view;
		if (mActiveInput == mInput_1) {
			view = (ImageView) findViewById(R.id.input_background_1);
		} else if (mActiveInput == mInput_2) {
			view = (ImageView) findViewById(R.id.input_background_2);
		} else if (mActiveInput == mInput_3) {
			view = (ImageView) findViewById(R.id.input_background_3);
		} else if (mActiveInput == mInput_4) {
			view = (ImageView) findViewById(R.id.input_background_4);
		} else {
			throw new IllegalStateException();
		}
		
		return view;
	}
	
	/**
	 * Same mapping as the method above, but it returns the image that shows the entered digit.
	 */
	private ImageView getActiveInputNumberView() {
		ImageView view;
		if (mActiveInput == mInput_1) {
			view = (ImageView) findViewById(R.id.input_number_1);
		} else if (mActiveInput == mInput_2) {
			view = (ImageView) findViewById(R.id.input_number_2);
		} else if (mActiveInput == mInput_3) {
			view = (ImageView) findViewById(R.id.input_number_3);
		} else if (mActiveInput == mInput_4) {
			view = (ImageView) findViewById(R.id.input_number_4);
		} else {
			throw new IllegalStateException();
		}
		
		return view;
	}
	
	/**
	 * Tapping a field makes it active and clears its digit; taps are ignored once the game has
	 * ended.
	 */
	View.OnClickListener mInputClickHandler = new View.OnClickListener() {
        public void onClick(View v) {   
        	if (!mFinished)
        	{
        		setActiveInputView((RelativeLayout) v);
        	}
        }
	};

	/**
	 * Handles a keypad press: it starts the clock if needed, stores the digit in the active field,
	 * shows its image, plays a click, hides used digits and moves focus to the next empty field.
	 */
	View.OnClickListener mButtonClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// With all four fields filled no field is active, so further presses do nothing until
			// a field is tapped.
			if (mActiveInput == null) {
				return;
			}
			
			// Only the first press of a game starts the clock; startTimer ignores the call while a
			// timer exists.
			startTimer();
			
			// The tag is copied unchanged, so input tags and button tags can be compared with
			// equals in checkAviableNumbers.
			mActiveInput.setTag(v.getTag());

			ImageView numberView = getActiveInputNumberView();
			// Button tags must be numeric strings; the cast or the parse throws on anything else.
			switch (Integer.valueOf((String)v.getTag())) {
				case 1:
					numberView.setImageResource(R.drawable.number_typed_1);
					break;
				case 2:
					numberView.setImageResource(R.drawable.number_typed_2);
					break;
				case 3:
					numberView.setImageResource(R.drawable.number_typed_3);
					break;
				case 4:
					numberView.setImageResource(R.drawable.number_typed_4);
					break;
				case 5:
					numberView.setImageResource(R.drawable.number_typed_5);
					break;
				case 6:
					numberView.setImageResource(R.drawable.number_typed_6);
					break;
				case 7:
					numberView.setImageResource(R.drawable.number_typed_7);
					break;
				case 8:
					numberView.setImageResource(R.drawable.number_typed_8);
					break;
				case 9:
					numberView.setImageResource(R.drawable.number_typed_9);
					break;
			}

			toneLight.startTone(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE);

			checkAviableNumbers();

			jumpToNextInputField();
		}
	};
	
	/**
	 * Resets to a fresh game: a new empty guess list on a new adapter, cleared fields with every
	 * digit available, a new code, the keypad shown, the message hidden and the clock stopped at
	 * zero. mFinished is cleared last.
	 */
	private void startNewGame()
	{
		mCodeLines = new ArrayList<CodeLine>();
	    
		ListAdapter adapter = new CodeAdapter(getLayoutInflater(), mCodeLines);
		lvCodeLines.setAdapter(adapter);
		
		clearFields();
		
		checkAviableNumbers();
		
		generateNewCode();	
		
		View vButtons = findViewById(R.id.layout_buttons);
		vButtons.setVisibility(View.VISIBLE);
		TextView tvText = (TextView) findViewById(R.id.text);
    	tvText.setVisibility(View.INVISIBLE);
    	// The clock stays stopped until the first keypad press of the new game.
    	stopTimer();
    	mCurrentTime = 0;
    	setCurrentTime();
    	mFinished = false;
	}
	
	/**
	 * Schedules a tick every 100 ms, the first after 100 ms. Ticks run on the Timer's background
	 * thread, so each one posts its update to the UI thread.
	 */
	private void startTimer()
	{
		if (mTimer == null)
		{
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask() {
		        @Override
		        public void run() {
		            MainActivity.this.runOnUiThread(new Runnable() {
		                public void run() {
		                	// A tick that was already posted when stopTimer ran finds mTimer null
		                	// and is dropped, so the shown time stays at the value it had when the
		                	// clock stopped.
		                	if (mTimer != null)
		                	{
		                		mCurrentTime++;
		                		setCurrentTime();
		                	}
		                }
		            });
		        }
		    }, 100, 100);
		}
	}
	
	/**
	 * Does nothing when no timer exists. Setting mTimer to null lets startTimer create a new one,
	 * because a cancelled java.util.Timer cannot be scheduled again.
	 */
	private void stopTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Splits tenths into minutes, seconds and tenths. For example, 754 is 75 whole seconds, which
	 * gives 1 minute, 15 seconds and 4 tenths, shown as 1:15:4.
	 */
	private void setCurrentTime() {
		int minute = (mCurrentTime / 10) / 60;
		int secound = (mCurrentTime / 10) % 60;
		int tenth = mCurrentTime % 10;
		
		TextView tvTime = (TextView) findViewById(R.id.time);
		tvTime.setText(String.format(Locale.getDefault(), "%01d:%02d:%01d", minute, secound, tenth));
	}
	
	/**
	 * Shows the stored best time below the clock, or hides that line when mBestTime is -1.
	 */
	private void setBestTime()
	{
		if (mBestTime != -1) {
			TextView tvBestTime = (TextView) findViewById(R.id.besttime);
			tvBestTime.setText(getString(R.string.besttime_bracket, Utils.getTimeFormatted(mBestTime)));
			tvBestTime.setVisibility(View.VISIBLE);
			
			TextView tvTime = (TextView) findViewById(R.id.time);
			LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// While the best-time line is shown, the clock gets a small negative bottom margin so
			// the two lines sit closer; otherwise the margin is zero.
			lParam.setMargins(0, 0, 0, -3); // l,t,r,b
			tvTime.setLayoutParams(lParam); 
		} else {
			TextView tvBestTime = (TextView) findViewById(R.id.besttime);
			tvBestTime.setVisibility(View.GONE);
			
			TextView tvTime = (TextView) findViewById(R.id.time);
			LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParam.setMargins(0, 0, 0, 0); // l,t,r,b
			tvTime.setLayoutParams(lParam); 			
		}
	}
	
	/**
	 * Empties all four tags and digit images, then activates the first field, which also refreshes
	 * which keypad digits are visible.
	 */
	private void clearFields()
	{
		mInput_1.setTag("");
		mInput_2.setTag("");
		mInput_3.setTag("");
		mInput_4.setTag("");
		
		ImageView numberView_1 = (ImageView) findViewById(R.id.input_number_1);
		numberView_1.setImageDrawable(null);
		
		ImageView numberView_2 = (ImageView) findViewById(R.id.input_number_2);
		numberView_2.setImageDrawable(null);
		
		ImageView numberView_3 = (ImageView) findViewById(R.id.input_number_3);
		numberView_3.setImageDrawable(null);
		
		ImageView numberView_4 = (ImageView) findViewById(R.id.input_number_4);
		numberView_4.setImageDrawable(null);
		
		setActiveInputView(mInput_1);
	}
	
	/**
	 * Draws four distinct digits from 1 to highest, where highest is 6 in easy mode and 9 in hard
	 * mode, by redrawing any digit that equals an earlier one. For example, in easy mode
	 * nextInt(6) gives 0 to 5, and adding 1 gives 1 to 6.
	 */
	private void generateNewCode()
	{
		Random r = new Random();
		int highest;
		if (hard) {
			highest = 9;
		} else {
			highest = 6;
		}
		mCode_1 = r.nextInt(highest) + 1;
		
		do {
			mCode_2 = r.nextInt(highest) + 1;
		} while (mCode_2 == mCode_1);
		
		do {
			mCode_3 = r.nextInt(highest) + 1;
		} while (mCode_3 == mCode_1 || mCode_3 == mCode_2);
		
		do {
			mCode_4 = r.nextInt(highest) + 1;
		} while (mCode_4 == mCode_1 || mCode_4 == mCode_2 || mCode_4 == mCode_3);
		
		// Writes the four code digits to the debug log as one string.
		Log.d("Code", String.valueOf(mCode_1) + String.valueOf(mCode_2) + String.valueOf(mCode_3) + String.valueOf(mCode_4));
	}
	
	/**
	 * Moves focus to the first empty field after the active one, wrapping around; from field 3,
	 * for example, it checks field 4, then field 1, then field 2. When all fields are filled, no
	 * field is active.
	 */
	private void jumpToNextInputField() {
		if (mActiveInput == mInput_1) {
			if (mInput_2.getTag().equals("")) {
				setActiveInputView(mInput_2);
			} else if (mInput_3.getTag().equals("")) {
				setActiveInputView(mInput_3);
			} else if (mInput_4.getTag().equals("")) {
				setActiveInputView(mInput_4);
			} else {
				setActiveInputView(null);
			}
		} else if (mActiveInput == mInput_2) {
			if (mInput_3.getTag().equals("")) {
				setActiveInputView(mInput_3);
			} else if (mInput_4.getTag().equals("")) {
				setActiveInputView(mInput_4);
			} else if (mInput_1.getTag().equals("")) {
				setActiveInputView(mInput_1);
			} else {
				setActiveInputView(null);
			}
		} else if (mActiveInput == mInput_3) {
			if (mInput_4.getTag().equals("")) {
				setActiveInputView(mInput_4);
			} else if (mInput_1.getTag().equals("")) {
				setActiveInputView(mInput_1);
			} else if (mInput_2.getTag().equals("")) {
				setActiveInputView(mInput_2);
			} else {
				setActiveInputView(null);
			}
		} else if (mActiveInput == mInput_4) {
			if (mInput_1.getTag().equals("")) {
				setActiveInputView(mInput_1);
			} else if (mInput_2.getTag().equals("")) {
				setActiveInputView(mInput_2);
			} else if (mInput_3.getTag().equals("")) {
				setActiveInputView(mInput_3);
			} else {
				setActiveInputView(null);
			}
		}
	}

	/**
	 * Hides a keypad digit whenever its tag equals the tag of any input field, so no digit can be
	 * entered twice in one guess, and shows every other digit. An empty input tag matches no
	 * button, because button tags hold digits.
	 */
	private void checkAviableNumbers() {
		if (mButton_1.getTag().equals(mInput_1.getTag()) || mButton_1.getTag().equals(mInput_2.getTag()) || mButton_1.getTag().equals(mInput_3.getTag()) || mButton_1.getTag().equals(mInput_4.getTag())) {
			mButton_Layout_1.setVisibility(View.INVISIBLE);
		} else {
			mButton_Layout_1.setVisibility(View.VISIBLE);
		}

		if (mButton_2.getTag().equals(mInput_1.getTag()) || mButton_2.getTag().equals(mInput_2.getTag()) || mButton_2.getTag().equals(mInput_3.getTag()) || mButton_2.getTag().equals(mInput_4.getTag())) {
			mButton_Layout_2.setVisibility(View.INVISIBLE);
		} else {
			mButton_Layout_2.setVisibility(View.VISIBLE);
		}

		if (mButton_3.getTag().equals(mInput_1.getTag()) || mButton_3.getTag().equals(mInput_2.getTag()) || mButton_3.getTag().equals(mInput_3.getTag()) || mButton_3.getTag().equals(mInput_4.getTag())) {
			mButton_Layout_3.setVisibility(View.INVISIBLE);
		} else {
			mButton_Layout_3.setVisibility(View.VISIBLE);
		}

		if (mButton_4.getTag().equals(mInput_1.getTag()) || mButton_4.getTag().equals(mInput_2.getTag()) || mButton_4.getTag().equals(mInput_3.getTag()) || mButton_4.getTag().equals(mInput_4.getTag())) {
			mButton_Layout_4.setVisibility(View.INVISIBLE);
		} else {
			mButton_Layout_4.setVisibility(View.VISIBLE);
		}

		if (mButton_5.getTag().equals(mInput_1.getTag()) || mButton_5.getTag().equals(mInput_2.getTag()) || mButton_5.getTag().equals(mInput_3.getTag()) || mButton_5.getTag().equals(mInput_4.getTag())) {
			mButton_Layout_5.setVisibility(View.INVISIBLE);
		} else {
			mButton_Layout_5.setVisibility(View.VISIBLE);
		}

		if (mButton_6.getTag().equals(mInput_1.getTag()) || mButton_6.getTag().equals(mInput_2.getTag()) || mButton_6.getTag().equals(mInput_3.getTag()) || mButton_6.getTag().equals(mInput_4.getTag())) {
			mButton_Layout_6.setVisibility(View.INVISIBLE);
		} else {
			mButton_Layout_6.setVisibility(View.VISIBLE);
		}
		
		// Digits 7 to 9 exist only in the hard layout, and their views are looked up only in that
		// mode.
		if (hard) {
			if (mButton_7.getTag().equals(mInput_1.getTag()) || mButton_7.getTag().equals(mInput_2.getTag()) || mButton_7.getTag().equals(mInput_3.getTag()) || mButton_7.getTag().equals(mInput_4.getTag())) {
				mButton_Layout_7.setVisibility(View.INVISIBLE);
			} else {
				mButton_Layout_7.setVisibility(View.VISIBLE);
			}
			
			if (mButton_8.getTag().equals(mInput_1.getTag()) || mButton_8.getTag().equals(mInput_2.getTag()) || mButton_8.getTag().equals(mInput_3.getTag()) || mButton_8.getTag().equals(mInput_4.getTag())) {
				mButton_Layout_8.setVisibility(View.INVISIBLE);
			} else {
				mButton_Layout_8.setVisibility(View.VISIBLE);
			}
			
			if (mButton_9.getTag().equals(mInput_1.getTag()) || mButton_9.getTag().equals(mInput_2.getTag()) || mButton_9.getTag().equals(mInput_3.getTag()) || mButton_9.getTag().equals(mInput_4.getTag())) {
				mButton_Layout_9.setVisibility(View.INVISIBLE);
			} else {
				mButton_Layout_9.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Makes view the active field, clearing its digit and highlighting it, and then resets the
	 * highlight of every other field; passing null removes the highlight from all four.
	 */
	private void setActiveInputView(RelativeLayout view)
	{
		mActiveInput = view;

		if (mActiveInput != null)
		{
			getActiveInputBackgroundView().setImageResource(R.drawable.button_large_pressed);
			// Selecting a field erases its digit, so tapping a filled field lets the player change
			// it, and the freed digit reappears on the keypad.
			mActiveInput.setTag("");
			getActiveInputNumberView().setImageDrawable(null);
			checkAviableNumbers();
		}

        if (mActiveInput != mInput_1)
        {
			ImageView backgroundView_1 = (ImageView) findViewById(R.id.input_background_1);
			backgroundView_1.setImageResource(R.drawable.button_large);
        }
        
        if (mActiveInput != mInput_2)
        {
			ImageView backgroundView_2 = (ImageView) findViewById(R.id.input_background_2);
			backgroundView_2.setImageResource(R.drawable.button_large);
        }
        
        if (mActiveInput != mInput_3)
        {
			ImageView backgroundView_3 = (ImageView) findViewById(R.id.input_background_3);
			backgroundView_3.setImageResource(R.drawable.button_large);
        }
        
        if (mActiveInput != mInput_4)
        {
			ImageView backgroundView_4 = (ImageView) findViewById(R.id.input_background_4);
			backgroundView_4.setImageResource(R.drawable.button_large);
        }
	}
}
