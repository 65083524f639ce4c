/*
 * Lets the user type a query or tap one of ten hint labels, then opens SearchMainActivity with the
 * chosen word under the "SearchWord" extra and closes itself. onCreate registers the activity with
 * AppContext, inflates the layout, then initViews looks up the views and attaches every listener.
 * Typed text passes through StringUtils.clean and an empty check that shows a toast, while hint
 * text is used as displayed. Every path first stores the word in the shared searchWord field,
 * which startSearch reads when it builds the intent.
 */
package com.renvevio.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHintActivity extends FragmentActivity {
	private static final int HINT_COUNT = 9;
	
	private static final int MODE_ONE = 1;
	
	private static final int MODE_TWO = 2;
	
	private static final int MODE_THREE = 3;
	
	ImageView homeBackIcon;
	
	ImageView startIcon;
	
	EditText searchInput;
	
	private List<String> historyList = new ArrayList<String>();
	
	/**
	 * Last word chosen by any input path; startSearch puts this field, not its argument, into the
	 * intent.
	 */
	private String searchWord;
	
	/**
	 * hint1 to hint10 are ten clickable labels; tapping one searches for the text it shows.
	 */
	TextView hint1;
	
	TextView hint2;
	
	TextView hint3;
	
	TextView hint4;
	
	TextView hint5;
	
	TextView hint6;
	
	TextView hint7;
	
	TextView hint8;
	
	TextView hint9;
	
	TextView hint10;

	public SearchHintActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		// The layout must be inflated before initViews runs, because findViewById only searches
		// the content view and every listener call would fail on a missing view.
		setContentView(R.layout.search_new);
		initLayout();
		initViews();
	}
	
	void initViews(){
		homeBackIcon = (ImageView) findViewById(R.id.ic_search_homeback);
		startIcon = (ImageView) findViewById(R.id.ic_search_start);
		searchInput = (EditText) findViewById(R.id.et_search_input);
		hint1 = (TextView) findViewById(R.id.tv_search_hint1);
		hint2 = (TextView) findViewById(R.id.tv_search_hint2);
		hint3 = (TextView) findViewById(R.id.tv_search_hint3);
		hint4 = (TextView) findViewById(R.id.tv_search_hint4);
		hint5 = (TextView) findViewById(R.id.tv_search_hint5);
		hint6 = (TextView) findViewById(R.id.tv_search_hint6);
		hint7 = (TextView) findViewById(R.id.tv_search_hint7);
		hint8 = (TextView) findViewById(R.id.tv_search_hint8);
		hint9 = (TextView) findViewById(R.id.tv_search_hint9);
		hint10 = (TextView) findViewById(R.id.tv_search_hint10);
		
		// Pressing Enter in the input starts a search with the entered text
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {				
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {				
				// Only key events reporting Enter are handled; editor actions delivered with a
				// null event do nothing and return false.
				if(event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
					searchWord = searchInput.getText().toString();
					// The null check below covers clean returning null as well as returning an
					// empty string.
					searchWord = StringUtils.clean(searchWord);
					if(searchWord == null || searchWord.length() <= 0){
						Toast.makeText(SearchHintActivity.this, "请输入搜索词", Toast.LENGTH_SHORT).show();
						// An empty word shows the toast and keeps the screen open so the user can
						// type again.
						return false;
					}else{
						startSearch(searchWord);
						// Closing after the launch means going back from the results does not
						// return to this screen.
						finish();
					}
				}
				// Returning false leaves the event unconsumed, even after a search has started.
				return false;
			}
		});
		
		homeBackIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		startIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Uses the same cleaning and empty check as the Enter path, so both routes accept
				// the same input.
				searchWord = searchInput.getText().toString();
				searchWord = StringUtils.clean(searchWord);
				if(searchWord == null || searchWord.length() <= 0){
					Toast.makeText(SearchHintActivity.this, "请输入搜索词", Toast.LENGTH_SHORT).show();	
				}else{
					startSearch(searchWord);					
					finish();
				}
			}			
		});
		
		hint1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Hint text is neither cleaned nor checked here; if a label is empty, startSearch
				// returns early but finish still closes the screen.
				searchWord = hint1.getText().toString();
				fillInputWithSearchWord();
				startSearch(searchWord);
				finish();
			}
		});
		hint2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchWord = hint2.getText().toString();
				fillInputWithSearchWord();	
				startSearch(searchWord);
				finish();
			}
		});
		hint3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchWord = hint3.getText().toString();
				fillInputWithSearchWord();	
				startSearch(searchWord);
				finish();
			}
		});
		hint4.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchWord = hint4.getText().toString();
				fillInputWithSearchWord();	
				startSearch(searchWord);
				finish();
			}
		});
		hint5.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchWord = hint5.getText().toString();
				fillInputWithSearchWord();	
				startSearch(searchWord);
				finish();
			}
		});
		hint6.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchWord = hint6.getText().toString();
				fillInputWithSearchWord();	
				startSearch(searchWord);
				finish();
			}
		});
		hint7.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchWord = hint7.getText().toString();
				fillInputWithSearchWord();	
				startSearch(searchWord);
				finish();
			}
		});
		hint8.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchWord = hint8.getText().toString();
				fillInputWithSearchWord();	
				startSearch(searchWord);
				finish();
			}
		});
		hint9.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchWord = hint9.getText().toString();
				fillInputWithSearchWord();	
				startSearch(searchWord);
				finish();
			}
		});
		hint10.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchWord = hint10.getText().toString();
				fillInputWithSearchWord();
				startSearch(searchWord);					
				finish();
			}
		});
	}
	
	// Puts the current search word into the input and moves the cursor to its end
	void fillInputWithSearchWord(){
		// Shows the chosen word in the input so the field matches the search being started.
		searchInput.setText(searchWord);
		CharSequence text = searchInput.getText();
        // The instanceof check guards the cast; for a word like "abc" the cursor is placed at
        // index 3, just after the last character.
        if (text instanceof Spannable) {
	        Spannable spanText = (Spannable)text;
	        Selection.setSelection(spanText, text.length());
        }
	}

	void startSearch(String query){
		// A null or empty query returns without launching anything, so the caller's finish then
		// simply closes the screen.
		if(query == null || query.length() < 1){
			return;
		}
		Intent searchIntent = new Intent(SearchHintActivity.this, SearchMainActivity.class);
		// The receiving screen reads the word under the "SearchWord" key; the value comes from the
		// field, which each caller sets to the same word it passes in.
		searchIntent.putExtra("SearchWord", searchWord);
		startActivity(searchIntent);
	}
	
	void initLayout(){
	}
	
	void initAdapter(){
	}
	
	void initReceivers(){
		
	}
}
