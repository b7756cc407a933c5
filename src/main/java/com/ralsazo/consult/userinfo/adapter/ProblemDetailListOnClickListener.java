/*
 * Click listener that opens ConsultantProblemDetailCopyActivity for one question, handing over the
 * question id and the type captured when the listener was built.
 */
package com.ralsazo.consult.userinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralsazo.consult.activity.ConsultantProblemDetailCopyActivity;

public class ProblemDetailListOnClickListener implements View.OnClickListener {
      
	int question_id;
	int  type;
	Context context;
	public ProblemDetailListOnClickListener(Context context, int question_id,int type) {
		 this.context=context;
		 this.question_id=question_id;
		 this.type=type;
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ConsultantProblemDetailCopyActivity.class);
        // The id and the type travel as int extras under "question_id" and "detail_classify", so
        // the started activity has to read those same keys.
        intent.putExtra("question_id", question_id);
        intent.putExtra("detail_classify", type); 
        context.startActivity(intent);	
	}
}
