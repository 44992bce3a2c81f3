/*
 * Shows a full-screen grid with one cell per entry in Config.goalSetting, marking each stage
 * cleared or uncleared from saved preferences, and opens Game for the tapped cell. onCreate only
 * sets up the window, the preferences and the grid view. onStart rebuilds the whole list each time
 * the activity becomes visible, so preference values changed while away show on return. The tapped
 * zero-based position is handed to Game as "STAGE_ID".
 */
package com.ralmerio.DuiDuiPeng;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class StageList extends Activity {

	private final String PREF = "com.ralmerio.DuiDuiPeng";
	private final String PREF_STAGE_LIST_INFO = "stageListInfo";
	
	private SharedPreferences settings;	
	private GridView gridview;
	private int[][] stageList;
	
	private boolean stageInfo;
	
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		getWindow().setFlags( 
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.stage_list);
	    setTitle(R.string.title_stagelist);
	    
	    // 读取配置信息
	    settings = getSharedPreferences(PREF, MODE_PRIVATE);		
		
	    gridview = findViewById(R.id.gridview);
	    
    }

	private void initList(){
		ArrayList<HashMap<String, Object>> imageItem = new ArrayList<HashMap<String, Object>>();
		int len = Config.goalSetting.length;
		for (int i = 0; i < len; i ++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Each stage has its own key, e.g. index 2 reads "stageListInfo2"; a missing key
			// counts as not cleared.
			stageInfo = settings.getBoolean(PREF_STAGE_LIST_INFO + i, false);
			if (stageInfo) {
				map.put("ItemImage", R.drawable.clear);
			} else {
				map.put("ItemImage", R.drawable.unclear);
			}
			// The label is one-based, so index 0 shows the day label followed by "-1".
			map.put("ItemText", getString(R.string.label_day) + "-"
					+ (i + 1));
			imageItem.add(map);
		}
	    // The key array and view-id array pair up by position, so ItemImage fills R.id.ItemImage
	    // and ItemText fills R.id.ItemText.
	    SimpleAdapter saImageItems = new SimpleAdapter(this,
	                                                    imageItem,
	                                                    R.layout.list_item,
	                                                    new String[] {"ItemImage","ItemText"},
	                                                    new int[] {R.id.ItemImage,R.id.ItemText});
	            gridview.setAdapter(saImageItems);
	            gridview.setOnItemClickListener(new ItemClickListener());
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		 @Override
		 public void onItemClick(AdapterView<?> arg0,
		                                  View v,
		                                  int position,
		                                  long id) {
		        Intent intent = new Intent();
		        intent.setClass(StageList.this, Game.class);
		       	Bundle bundle = new Bundle();
		       	// The grid position is the same zero-based index used as the preference key suffix
		       	// in initList.
		       	bundle.putInt("STAGE_ID", position);
		       	intent.putExtras(bundle);
		       	startActivity(intent);
		 }
	}
	
	public void onStart(){
		super.onStart();

		// Relies on onCreate having already set settings and gridview.
		initList();
	}
	
}
