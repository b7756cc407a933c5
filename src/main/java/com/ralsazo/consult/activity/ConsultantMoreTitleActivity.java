/*
 * Shows eleven category titles, highlights the one whose index the caller passed, and hands the
 * tapped title's index back to the caller. onCreate reads the starting index, keeps a copy in pre,
 * wires every title to the shared click handler and colors the matching title. onClick turns the
 * tapped view into an index from 0 to 10, puts both the starting and the chosen index into the
 * result and finishes, so any tap on a title ends the screen.
 */
package com.ralsazo.consult.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.consult.R;

/**
 * 	更多标题
 *
 */

public class ConsultantMoreTitleActivity extends BaseActivity implements
		View.OnClickListener {
	TextView chegai,maiche,yongche,ershouche,falvfagui,jingxiaoshang,shouxu,jiance,cheyouhuodong,qichesaishi,chezhanxinxi;
	ColorStateList color_2;
	int position;   //  0到  10  共十一个的序号
	int pre; //上一个标题的序号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_more_title);
		// The caller passes the current title index as "p"; when the extra is missing the index
		// defaults to 0, so the first title is highlighted.
		position  =  getIntent().getIntExtra("p", 0);
		Log.i("intent", position + "");
		// pre keeps the index as it was on entry, so the result can report both the old and the
		// new selection after onClick overwrites position.
		pre =  position;
		color_2 =  getResources().getColorStateList (R.color.consult_main);	//黄色
		chegai = (TextView) findViewById(R.id.chegai);  
		chegai.setOnClickListener(this); //车改
		maiche = (TextView) findViewById(R.id.maiche);  
		maiche.setOnClickListener(this); //买车
		
		yongche = (TextView) findViewById(R.id.yongche);  
		yongche.setOnClickListener(this); // 用车
		
		ershouche = (TextView) findViewById(R.id.ershouche);  
		ershouche.setOnClickListener(this); // 二手车
		
		falvfagui = (TextView) findViewById(R.id.falvfagui);  
		falvfagui.setOnClickListener(this); // 法律法规
		
		jingxiaoshang = (TextView) findViewById(R.id.jingxiaoshang);  
		jingxiaoshang.setOnClickListener(this); //   汽车经销行业
		
		shouxu = (TextView) findViewById(R.id.shouxu);  
		shouxu.setOnClickListener(this); //    购车手续
		jiance = (TextView) findViewById(R.id.jiance);  
		jiance.setOnClickListener(this); //    检测
		
		cheyouhuodong = (TextView) findViewById(R.id.cheyouhuodong);  
		cheyouhuodong.setOnClickListener(this); //    车友活动
		
		qichesaishi = (TextView) findViewById(R.id.qichesaishi);  
		qichesaishi.setOnClickListener(this); //   汽车赛事
		chezhanxinxi = (TextView) findViewById(R.id.chezhanxinxi);  
		chezhanxinxi.setOnClickListener(this); //   车展信息
		
		changeColor(position);
		
		
		
	}

	/**
	 * Closes without calling setResult, so the caller receives RESULT_CANCELED and no extras.
	 */
	public void outOfLine(View v){
		Log.i("click", "outOfLine");
		finish();
	}
	public void nothing(View v){
		Log.i("click", "nothing");
		
	}

	/**
	 * Only the title at the given index gets the highlight color, and an index outside 0..10
	 * leaves every title in its layout color. No title is reset, because any click finishes the
	 * screen.
	 */
	public void changeColor(int position){
		switch (position) {
		case 0:
			chegai.setTextColor(color_2);
			break;
	case 1:
	maiche.setTextColor(color_2);
			break;
	case 2:
		yongche.setTextColor(color_2);
			break;
	case 3:
		ershouche.setTextColor(color_2);
			break;
	case 4:
		falvfagui.setTextColor(color_2);
			break;
	case 5:
		jingxiaoshang.setTextColor(color_2);
			break;
	case 6:
		shouxu.setTextColor(color_2);
			break;
	case 7:
		jiance.setTextColor(color_2);
			break;
	case 8:
		cheyouhuodong.setTextColor(color_2);
			break;
	case 9:
		qichesaishi.setTextColor(color_2);
			break;
	case 10:
		chezhanxinxi.setTextColor(color_2);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each title maps to a fixed index in the same order as changeColor; for example, tapping
		// the used-car title sets position to 3. A click from any other view keeps position as it
		// was, so "pp" and "p" come back equal.
		int id = v.getId();
		Intent i = new Intent();
			if(id == R.id.chegai){
				position = 0;
				
				}else 
					if (id == R.id.maiche) {
						position = 1;
						
					}else 						
					if (id == R.id.yongche) {
						position = 2;
						
					}else 
						if (id == R.id.ershouche) {
							position = 3;
							
						}else 
							if(id == R.id.falvfagui){
								position = 4;
								
								}else 
									if (id == R.id.jingxiaoshang) {
										position = 5;
										
									}else 						
									if (id == R.id.shouxu) {
										position = 6;
										
									}else 
										if (id == R.id.jiance) {
											position = 7;
											
										}else 
											if(id == R.id.cheyouhuodong){
												position = 8;
												
												}else 
													if (id == R.id.qichesaishi) {
														position = 9;
														
													}else 						
													if (id == R.id.chezhanxinxi) {
														position = 10;
														
													}
			i.putExtra("pp", pre);
			i.putExtra("p", position);
			Log.i("传递", pre + ":" + position);
			// Result code 1110 carries "pp" (the index on entry) and "p" (the chosen index); for
			// example, opening with p=2 and tapping the law title returns pp=2 and p=4.
			setResult(1110, i);
			finish();
	}

}
