/*
 * Manages a list of up to 10 keywords and an on/off switch for them, both kept in PrefStore: the
 * keywords as one comma-joined string under PREF_ALIM_KEYWORD, the switch as "on"/"off" under
 * PREF_ALIM_KEYWORD_TOGGLE. onCreate must set context and prefs before initViews, which builds the
 * KeywordAdapter that loadToggleState and the keyword loading then use. Typed text goes through
 * isValidKeyword before addKeyword; addKeyword and removeKeyword rewrite the stored string and
 * then reload the adapter from it.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalio.powerapp.sjh446.adapter.KeywordAdapter;
import com.quavalio.powerapp.push.util.FontType;
import com.quavalio.powerapp.push.util.FontUtil;
import com.quavalio.powerapp.push.util.PrefStore;

import java.util.ArrayList;

public class KeywordActivity extends Activity implements View.OnClickListener {
	
	private TextView closeText;
	private ImageView toggleButton;
	private TextView keywordCountText;
	EditText keywordInput;
	private ImageView addButton;
	private ListView keywordList;
	
	private boolean isChecked = false;
	/**
	 * Shared with the adapter at construction; later changes go through udapter.setKeywords rather
	 * than through this list.
	 */
	private ArrayList keywords = new ArrayList();
	
	private KeywordAdapter udapter;
	
	
	Context context;
	
	private PrefStore prefs;
	
	/**
	 * All three flags must change together; with only setFocusable, a touch could still focus the
	 * field while the switch is off.
	 */
	private void setInputEnabled(boolean enable) {
		keywordInput.setFocusable(enable);
		keywordInput.setClickable(enable);
		keywordInput.setFocusableInTouchMode(enable);
	}
	
    /**
     * Checks each filter entry against every character and shows one dialog on the first match,
     * then returns. A character that fails the watcher's pattern but is not listed here, such as a
     * tab, produces no dialog.
     */
    private void checkSpecialChars(String value)
    {
        String filterString[] = new String[]{" ", ".", "?", "/", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "_", "+", "-", "=", "|", "}", "]", "{", "[", "\"", "'", ":", ";", "<", ",", ">", ".", "?", "/"};

        for (int j = 0, len2=filterString.length; j < len2; j++)
        {
            for (int i = 0, len = value.length(); i < len; i++)
            {
                char c = value.charAt(i);
                if( String.valueOf( c ).equals( filterString[j] ) )
                {
                    new AlertDialog.Builder(KeywordActivity.this)
                        .setMessage("특수문자 및 공백문자는 포함될 수 없습니다.")
                        .setNeutralButton("확인", new InvalidKeywordDialogListener(this,value))
                        .setCancelable(false)
                        .create()
                        .show();

                    return;
                }
            }
        }
    }
	
	
	private void initViews()
	{
		closeText = (TextView) findViewById(R.id.keywordActivity_tvClose);
		closeText.setOnClickListener(this);
		
		toggleButton = (ImageView) findViewById(R.id.keywordActivity_btnOnOffToggle);
		toggleButton.setOnClickListener(this);
		
		keywordCountText = (TextView) findViewById(R.id.keywordActivity_tvKeywordNum);
		keywordInput = (EditText) findViewById(R.id.keywordActivity_etInputKeyword);
		keywordInput.addTextChangedListener(new TextWatcher() {  
		    public void afterTextChanged(Editable s) { 
		    	// Scans the whole text after each edit and stops at the first character outside
		    	// the allowed class.
		    	for (char c : s.toString().toCharArray()) {
		            if (!String.valueOf(c).matches("[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힝]*")) {
		              // 특수문자 입력	
		            	checkSpecialChars(s.toString());
		            	break;
		            }
		        }
		    	
		    }  
		    public void beforeTextChanged(CharSequence s, int start,  
		                                  int count, int after){}  
		    public void onTextChanged(CharSequence s, int start,  
		                              int before, int count){
		    	
		    }
		});
		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String keyword = keywordInput.getText().toString();
				if (isValidKeyword(keyword)) {
					addKeyword(keyword);
				} 
				
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs after the add attempt.
				return false;
			}
		});
		addButton = (ImageView) findViewById(R.id.keywordActivity_btnKeywordAdd);
		addButton.setOnClickListener(this);
		keywordList = (ListView) findViewById(R.id.keywordActivity_lvKeyword);
		udapter = new KeywordAdapter(context, R.layout.activity_keyword_row, keywords);
		keywordList.setAdapter(udapter);
	}

	boolean initialized = false;

	/**
	 * Empty input gets its own toast. Otherwise the text must contain no space and must match the
	 * same class used by the text watcher. Commas are rejected here, which keeps the comma-joined
	 * storage format unambiguous.
	 */
	final boolean isValidKeyword(String keyword)
	{
		boolean isCharVaild = true;
	
		if (keyword.length() == 0) {
			Toast.makeText(context, "추가하려는 키워드를 입력하세요.", Toast.LENGTH_LONG).show();
			return false;
		} else {
			int len = keyword.length();
			for (int i = 0; i < len; ++i) {
				char c = keyword.charAt(i);
				if (' ' == c) {
					isCharVaild = false;
					break;
				}
			}
		}
		
		if( isCharVaild == false || (!keyword.matches("[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힝]*"))  )
		{
			Toast.makeText(context, "특수문자 및 공백문자는 포함될 수 없습니다.", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}

	private void applyTitleFont() {
		Typeface typeFace = FontUtil.getTypeface(this, FontType.TITLE_FONT);
		closeText.setTypeface(typeFace);
	}
	/**
	 * A missing value counts as off. An unknown stored value keeps isChecked at its default false
	 * and still sets the tag from it.
	 */
	private void loadToggleState() {
		String listKeywordToggleState = prefs.getString("PREF_ALIM_KEYWORD_TOGGLE", null);
		if(listKeywordToggleState != null) {
			if(listKeywordToggleState.equals("off")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off);
				isChecked = false;
			}else if(listKeywordToggleState.equals("on")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on);
				isChecked = true;
			}
		}else {
			toggleButton.setBackgroundResource(R.drawable.toggle_off);
			isChecked = false;
		}
		toggleButton.setTag(isChecked ? "on" : "off");
		setInputEnabled(isChecked);
		udapter.setToggleState(isChecked);
	}
	
	/**
	 * Returns null, not an empty list, when nothing is stored. Example: "a,b,c" gives [a, b, c].
	 */
	public ArrayList loadKeywords() {
		ArrayList list = null;
		String listKeyword = prefs.getString("PREF_ALIM_KEYWORD", null);
		if(listKeyword != null) {
			list = new ArrayList();
			String[] splits = listKeyword.split(",");
			for(String str : splits) {
				list.add(str);
			}						
		}
		return list;
	}
	
	/**
	 * Reloads from prefs and removes by index, so item must be a valid position in the stored
	 * list. Example: [a, b, c] with item 1 saves "a,c"; removing the last keyword saves null.
	 */
	public void removeKeyword(int item) {
		ArrayList list = loadKeywords();
		String saveStr = "";
		if(list != null) {
			list.remove(item);
			
			int size = list.size();
			if(size != 0) {
				for(int i=0; i<size; ++i) {
					saveStr += (String)list.get(i);
					if( i != (size-1) )
					{
						saveStr += ",";	
					}					
				}
			}else {
				saveStr = null;
			}
		}
		
		prefs.putString("PREF_ALIM_KEYWORD", saveStr);
		
		udapter.setKeywords(saveStr != null ? loadKeywords() : new ArrayList());
		udapter.notifyDataSetChanged();
	}
	
	public void addKeyword(String keyword) {
		// The limit is read from the adapter's count rather than from prefs, so the adapter must
		// already hold the stored list.
		if(udapter.getKeywordCount() == 10) {
			Toast.makeText(context, "등록 가능한 키워드의 갯수는 10개 입니다.", Toast.LENGTH_LONG).show();
		}else {
			String listKeyword = prefs.getString("PREF_ALIM_KEYWORD", null);
			
			if(listKeyword != null) {
				ArrayList list = loadKeywords();
				int size = list.size();
				for(int i=0; i<size; ++i) {
					String str = (String)list.get(i);
					// Exact, case-sensitive match against the stored keywords; a duplicate shows a
					// toast and nothing changes.
					if(str.equals(keyword)) {
						Toast.makeText(context, "중복되는 키워드가 있어 추가되지 않습니다.", Toast.LENGTH_SHORT).show();
						return;					
					}
				}
				// Example: stored "a,b" plus "c" saves "a,b,c".
				listKeyword = listKeyword + "," + keyword;
			}else {
				listKeyword = keyword;
			}
			
			prefs.putString("PREF_ALIM_KEYWORD", listKeyword);
			udapter.setKeywords(loadKeywords());
			udapter.notifyDataSetChanged();
			
			keywordInput.clearComposingText();
			keywordInput.setText("");
		}
	}
	
	/**
	 * Moving focus to the root layout takes it off the text field after the keyboard is hidden.
	 */
	public void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
		((LinearLayout)findViewById(R.id.keywordActivity_rootLayout)).setFocusable(true);
		((LinearLayout)findViewById(R.id.keywordActivity_rootLayout)).setFocusableInTouchMode(true);
		((LinearLayout)findViewById(R.id.keywordActivity_rootLayout)).requestFocus();
	}
	
	public void updateCount(int count) {
		// Example: count 3 shows "(3 / 10)"; 10 matches the limit in addKeyword.
		String countStr = "("+ String.valueOf(count) + " / 10)";
		keywordCountText.setText(countStr);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.keywordActivity_tvClose:
			finish();
			break;
		case R.id.keywordActivity_btnOnOffToggle:
			// The tag holds the switch state. A tag that is neither "on" nor "off" is replaced by
			// "" and saved, and isChecked keeps its previous value.
			String tag = (String)toggleButton.getTag();
			if(tag.equals("off")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on);
				isChecked = true;
				tag = "on";
			}else if(tag.equals("on")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off);
				isChecked = false;
				tag = "off";
			}else {
				tag = "";
			}
			setInputEnabled(isChecked);
			toggleButton.setTag(tag);
			prefs.putString("PREF_ALIM_KEYWORD_TOGGLE", tag);
			
			udapter.setToggleState(isChecked);
			// Switching on with no keywords focuses the field and forces the keyboard open so a
			// first keyword can be typed.
			if(udapter.getKeywordCount() == 0 && isChecked) {
				keywordInput.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			if(!isChecked) {
				hideKeyboard();
			}		
			udapter.notifyDataSetChanged();
			break;
		case R.id.keywordActivity_btnKeywordAdd:
			// Adding is refused while the switch is off, even though the field itself is also
			// disabled then.
			if(!isChecked) {
				Toast.makeText(context, "키워드 수신설정 버튼을 ON 으로 설정해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}	
			String keyword = keywordInput.getText().toString();
			if (isValidKeyword(keyword)) {
				addKeyword(keyword);
				hideKeyboard();
			} 
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword);
		
		context = this;
		prefs = new PrefStore(context);
		
		initViews();
		applyTitleFont();
		loadToggleState();
		
		// Only a stored list replaces the adapter's initial empty list.
		ArrayList list = loadKeywords();
		if(list != null) {
			udapter.setKeywords(list);
			udapter.notifyDataSetChanged();
		}
	}
	
	

}
