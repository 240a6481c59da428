/*
 * Collects a name and an email address and starts SearchTask when the OK button is pressed and
 * both fields are filled.
 */
package com.quavalio.powerapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("NewApi")
public class SearchActivity extends Activity implements View.OnClickListener {

	EditText nameEdit;
    EditText emailEdit;
    TextView stateText;
    private Button okButton;

	private boolean hasError = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		nameEdit = (EditText)findViewById(R.id.edit_name);
		emailEdit = (EditText)findViewById(R.id.edit_email);
		okButton = (Button)findViewById(R.id.btn_ok);
        stateText = (TextView)findViewById(R.id.search_state);
        okButton.setOnClickListener(this); 
	}
	
	/** 입력값 체크 함수 */
    private Boolean validateInput(){
    	Boolean isError = false;
    	
    	if(nameEdit.getText().toString().isEmpty()){
    		Toast.makeText(this, "이름을 입력하세요", Toast.LENGTH_SHORT).show();
    		nameEdit.requestFocus();
    		isError = true;
    	}
    	else if(emailEdit.getText().toString().isEmpty()){
    		Toast.makeText(this, "이메일 주소를 입력하세요", Toast.LENGTH_SHORT).show();
    		emailEdit.requestFocus();
    		isError = true;
    	}
    	
    	
    	return isError;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// SearchTask receives this activity both as its context and as a second argument, and
			// runs only when validation found no error.
			hasError = validateInput();
			if(!hasError){
				new SearchTask(SearchActivity.this, SearchActivity.this).execute();
			}
			break;
		default:
			break;
		}
	}
}
