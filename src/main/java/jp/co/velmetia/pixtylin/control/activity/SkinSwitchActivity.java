/*
 * Screen for choosing a skin. It reads the current skin id, shows that skin's icon, then loads the
 * list of available skins in a background task and checks the current entry. Tapping an entry
 * records its id and reruns the same background task in "switch" mode to look up and show that
 * skin's icon. OK then starts SkinSwitchTask with the chosen id and its config map, or just closes
 * if nothing was tapped. The shared field asyncTask_kind tells the background task which job to
 * do, and both modes show the progress dialog while they run.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.control.facade.SkinSwitchFacade;
import jp.co.velmetia.picutecommon.control.task.SkinSwitchTask;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

public class SkinSwitchActivity extends AbstractBaseActivity {
	private SkinSwitchTask doSkinChangeTask;
	
	/**
	 * Config maps from the facade; entries are read through their "skinId" and "skinName" keys.
	 */
	private List<Map<String,String>> skinConfigList;
	/**
	 * Parallel with nameList: index 0 is "default" in both, and index i+1 holds entry i of
	 * skinConfigList.
	 */
	private List<String> skinIdList;
	private List<String> nameList;
	private String preSetSkinId;
	private String selectedSkinIconPath;
	/**
	 * Stays null until a list row is tapped, so OK with no tap just closes the screen.
	 */
	private String skinSelectedId;
	
	private ImageView skinIcon;
	private ListView skinListView;
	private Button skinOkBtn;
	private Button skinCancelBtn;
	private ProgressDialog loadingDialog;
	
	/**
	 * Set just before each background run and read in both doInBackground and onPostExecute, so it
	 * must keep one value across both phases of a run.
	 */
	private String asyncTask_kind;
	private static final String ASYNCTASK_KIND_INIT = "init";
	private static final String ASYNCTASK_KIND_SWITCH = "switch";
	
	private SkinSwitchFacade skinSwitchFacade;
	
	private static  final int DIALOG_PROGRESS = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skinsetting);
		
		log = new ShowLog("SkinSwitchActivity");
		
		skinSwitchFacade = new SkinSwitchFacade(this);
		
		setPageControll();
	}
	
	private void setPageControll() {
		initPanel();
		
		setClickControll();
	}
	
	private void initPanel() {
		if(log != null) log.showLogDebug("initPanel start");
		
		skinIcon = (ImageView)findViewById(R.id.skinIcon);
		
		skinListView = (ListView)findViewById(R.id.skinList);
		
		skinOkBtn = (Button)findViewById(R.id.skinOk);
		skinCancelBtn = (Button)findViewById(R.id.skinCancel);
		
		preSetSkinId = skinSwitchFacade.getSkinType();
		
		// The bundled default icon is shown first; refreshSkinIcon below may replace it.
		skinIcon.setImageResource(R.drawable.skin_default_icon);

		String iconPath = CommonUtil.getSkinIconDir(this) + File.separator + preSetSkinId + ".png";
		refreshSkinIcon(preSetSkinId, iconPath);
		
		// skinIdList and nameList stay null until this task finishes and initSkinList runs.
		doSkinAsyncTask(ASYNCTASK_KIND_INIT);
	}
	
	private void setClickControll() {
		if(log != null) log.showLogDebug("setClickControll start");
		
		skinOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(skinSelectedId)) {
					finish();
				} else {
					// For "default" the config map is null, because getConfigMapFromSkinId returns
					// null for that id.
					doSkinChangeTask = new SkinSwitchTask(SkinSwitchActivity.this, skinSelectedId, getConfigMapFromSkinId(skinSelectedId));
					doSkinChangeTask.execute();
				}
			}
		});
		
		skinCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initSkinList() {
		ArrayAdapter<String> skinAdapter = new ArrayAdapter<String>(this, R.xml.skin_item_text, nameList.toArray(new String[0]));
		skinListView.setAdapter(skinAdapter);
		
		skinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				skinSelectedId = skinIdList.get(position);
				doSkinAsyncTask(ASYNCTASK_KIND_SWITCH);
				
			}
		});
		
		skinListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		skinListView.setItemsCanFocus(false);
		// Example: a preset id at skinIdList index 2 checks row 2; an id not in the list checks
		// row 0, "default".
		skinListView.setItemChecked(getSelectedIndex(preSetSkinId), true);
	}
	
	private void refreshSkinIcon(String skinId, String iconPath) {
		// An empty or "default" id shows the bundled drawable; any other id shows the PNG at
		// iconPath, or a blank icon if that file is missing.
		if (!StringUtil.isEmpty(skinId) && !"default".equals(skinId)) {
    		if (!StringUtil.isEmpty(iconPath) && FileUtil.checkFileExist(iconPath)) {
    			Bitmap bm = BitmapFactory.decodeFile(iconPath);
    			skinIcon.setImageBitmap(bm);
    		} else {
    			skinIcon.setImageBitmap(null);
    		}
    	} else {
    		skinIcon.setImageResource(R.drawable.skin_default_icon);
    	}
	}

	
	private void doSkinAsyncTask(String type) {
		asyncTask_kind = type;
		showDialog(DIALOG_PROGRESS);
		
		SkinBackground skinSwitchBackground = new SkinBackground();
		skinSwitchBackground.execute();
	}
	
	/**
	 * Returns null for an empty id, for "default", or before the list has loaded. An id that
	 * matches no map returns a new empty map, not null.
	 */
	private Map<String,String> getConfigMapFromSkinId(String skinId) {
		if(StringUtil.isEmpty(skinId) || skinConfigList==null || "default".equals(skinId)){
			return null;
		}
		
		Map<String,String> configInfoMap = new HashMap<String,String>();
		for(Map<String,String> map : skinConfigList) {
			if(skinId.equals(map.get("skinId"))) {
				configInfoMap = map;
				break;
			}
		}
		return configInfoMap;
	}

	// Loads the skin list or the selected skin's icon path, depending on asyncTask_kind
	private class SkinBackground extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {

			if(ASYNCTASK_KIND_INIT.equals(asyncTask_kind)) {
				skinConfigList = skinSwitchFacade.getSkinConfigList();
				skinIdList = new ArrayList<String>();
				nameList = new ArrayList<String>();
				skinIdList.add("default");
				nameList.add("default");
				if(skinConfigList != null) {
					for (Map<String, String> map : skinConfigList) {
						skinIdList.add(map.get("skinId"));
						nameList.add(map.get("skinName"));
					}
				}
			} else if(ASYNCTASK_KIND_SWITCH.equals(asyncTask_kind)) {
				selectedSkinIconPath = skinSwitchFacade.getSkinIconPath(skinSelectedId);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The dialog is dismissed only if it was created and is still showing. Errors from
			// dismissDialog are printed and swallowed so the list or icon update below still runs.
			if(loadingDialog != null && loadingDialog.isShowing()) {
				try{
					dismissDialog(DIALOG_PROGRESS);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(ASYNCTASK_KIND_INIT.equals(asyncTask_kind)) {
				initSkinList();
			} else if(ASYNCTASK_KIND_SWITCH.equals(asyncTask_kind)) {
				refreshSkinIcon(skinSelectedId, selectedSkinIconPath);
			}
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setTitle(R.string.load_data_title);
			loadingDialog.setMessage(getResources().getString(R.string.load_data_msg));
			dialog = loadingDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	private int getSelectedIndex(String skinId) {
		int index = 0;
		if(skinIdList.contains(skinId)) {
			index = skinIdList.indexOf(skinId);
		}
		return index;
	}
	

	@Override
	protected String getActivityName() {
		return "SkinSwitchActivity";
	}
}
