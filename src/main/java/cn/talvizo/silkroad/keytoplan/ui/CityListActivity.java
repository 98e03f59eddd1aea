/*
 * Shows a searchable city list and returns the tapped entry to the caller. The int "type" extra
 * picks the data source. Type 1 reads "city=country" lines from the bundled cities.properties
 * asset. Type 0 asks KeyToPlanController for destinations, which arrive in OnResult. Any other
 * type loads past picks from SharedPreferences and also reads the asset. The loaders, the search
 * filter in afterTextChanged and the adapter all share the city and country lists. A tap returns
 * the adapter's item under the "city" extra, with the type as the result code; in default mode the
 * pick is also added to the saved history.
 */
package cn.talvizo.silkroad.keytoplan.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.adapter.CityListAdapter;
import cn.talvizo.silkroad.keytoplan.tool.KeyToPlanController;
import cn.talvizo.silkroad.ui.fragment.SilkRoadFragment;
import cn.talvizo.silkroad.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends Activity implements TextWatcher,SilkRoadFragment.HomePageDatalistener,AdapterView.OnItemClickListener,View.OnClickListener{
		
	/**
	 * These mode values arrive as the "type" extra and go back as the result code in setResult, so
	 * callers compare result codes against them.
	 */
	public static int DEST=0;
	public static int CUR_LOCATION=1;
	public static int DEFAULT=2;
	private CityListAdapter mAdapter;
	private EditText etSearch;
	private ListView lvCity;
	private ImageView mBack;
	private LinearLayout llLoadingView;
	private int type;
	private KeyToPlanController mController;
	private String locationFile = "cities.properties";
	/**
	 * History of picks for DEFAULT mode, persisted in the "cityinfo" preferences as Status_size
	 * plus Status_0 to Status_(size-1).
	 */
	private List<String> searchedCity = new ArrayList<String>();
	/**
	 * city and country are parallel in CUR_LOCATION mode, so index i of one pairs with index i of
	 * the other; filterCity and filterCountry hold search matches and are rebuilt for each
	 * non-empty keyword.
	 */
	private List<String> city = new ArrayList<String>(),
						    country = new ArrayList<String>(),
							filterCity = new ArrayList<String>(),
							filterCountry = new ArrayList <String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_list);
		// initView runs first because initData attaches the adapter to lvCity.
		initView();
		initData();
	}

	private void initData() {
		// The launching intent must carry extras; getInt returns 0, which is DEST, when the key is
		// absent.
		type=getIntent().getExtras().getInt("type");
		// The adapter is bound to the shared lists up front, so the loaders only need to call
		// setData.
		mAdapter = new CityListAdapter(city, country, this);
		lvCity.setAdapter(mAdapter);
		if(CUR_LOCATION==type){
			getCurLocation();
		}else if(DEST==type){
			getDest();
		}else{
			loadArray();
			getDefaultLocation();
		}
	}

	private void initView() {
		llLoadingView=(LinearLayout)findViewById(R.id.ll_waiting_layout);
		lvCity=(ListView)findViewById(R.id.lv_city);
		mBack=(ImageView)findViewById(R.id.iv_back);
		etSearch=(EditText)findViewById(R.id.et_search);
		etSearch.addTextChangedListener(this);
		lvCity.setOnItemClickListener(this);
		mBack.setOnClickListener(this);
	}

	private void getDest() {
		mController = KeyToPlanController.getInstance(this);
		// The activity is the listener, so the result comes back later through OnResult.
		mController.getDestination(this);
	}

	private void getCurLocation() {
		try {
			InputStream is;
			is = getAssets().open(locationFile);
	        // available() is taken as the whole asset size, and a single read fills the buffer.
	        int size = is.available();

	        // Read the entire asset into a local byte buffer.
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();

	        // Convert the buffer into a string.
	        String text = new String(buffer);
	        Log.i("TAG", "text="+text);
	        // A line "Paris=France" gives city "Paris" and country "France". A line without '='
	        // makes split("=")[1] throw. The catch below takes it, so lines read before it stay in
	        // the lists but dismissLoadingView and setData are skipped.
	        String[] tempdata=text.split("\\n");
	        for(int i=0;i<tempdata.length;i++){
	        	city.add(tempdata[i].split("=")[0]);
	        	country.add(tempdata[i].split("=")[1]);
	        }
	        dismissLoadingView();
	        mAdapter.setData(city, country);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getDefaultLocation() {
		try {
			InputStream is;
			is = getAssets().open(locationFile);
	        int size = is.available();

	        // Read the entire asset into a local byte buffer.
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();

	        // Convert the buffer into a string.
	        String text = new String(buffer);
	        Log.i("TAG", "text="+text);
	        String[] tempdata=text.split("\\n");
	        for(int i=0;i<tempdata.length;i++){
	        	// The same parsing fills city and country for the search filter, while the list
	        	// itself first shows only the saved history, with no countries.
	        	city.add(tempdata[i].split("=")[0]);
	        	country.add(tempdata[i].split("=")[1]);
	        }
	        dismissLoadingView();
	        mAdapter.setData(searchedCity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissLoadingView() {
		if(llLoadingView!=null){
			llLoadingView.setVisibility(View.GONE);
		}
	}
	
	public void saveArray()
	{
		// Uses the same preference name and keys that loadArray reads.
		SharedPreferences sp = this.getSharedPreferences("cityinfo", MODE_PRIVATE); 
		SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("Status_size", searchedCity.size());  
	   
	    for(int i=0;i<searchedCity.size();i++)
	    {  
	    	// The remove and put are queued in one editor and applied together by commit.
	    	editor.remove("Status_" + i);
	        editor.putString("Status_" + i, searchedCity.get(i));  
	    } 
	    editor.commit();  
	}  

	public void loadArray()
	{
	    SharedPreferences prefs = this.getSharedPreferences("cityinfo", MODE_PRIVATE); 
	    // A missing key yields 0, so on first use the history stays empty.
	    int size = prefs.getInt("Status_size", 0);  
	    for(int i=0;i<size;i++) 
	    {
	    	// Appends to whatever searchedCity already holds.
	    	searchedCity.add(prefs.getString("Status_" + i, null));  
	    }  
	    Log.d("city list acitivity", searchedCity.size() +"search city");
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Trimming makes a whitespace-only query count as empty.
		String keyword = s.toString().trim();
		// An empty query restores the full list in modes 0 and 1, but clears the list in default
		// mode.
		if(TextUtils.isEmpty(keyword) && type != DEFAULT){
			mAdapter.setData(city, country);
		}else if(TextUtils.isEmpty(keyword) && type == DEFAULT){
			mAdapter.setData(null, null);
		}else{
			filterCity.clear();
			filterCountry.clear();
			// Location mode matches a substring in either field; typing "Fra" keeps "Paris"
			// because its country "France" contains it.
			if(CUR_LOCATION == type){
				for(int i = 0; i<city.size(); i++){
					if(city.get(i).indexOf(keyword) != -1 || country.get(i).indexOf(keyword)!=-1){
						filterCity.add(city.get(i));
						filterCountry.add(country.get(i));
					}
				}
				mAdapter.setData(filterCity, filterCountry);
			}
			else{
				// Other modes match city names only, so filterCountry stays empty after the clear
				// above.
				for(int i = 0; i<city.size(); i++){
					if(city.get(i).indexOf(keyword) != -1){
						filterCity.add(city.get(i));
					}
				}
				mAdapter.setData(filterCity, filterCountry);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void OnResult(boolean isSuccess, JSONObject data) {
		// The loading view is hidden on both success and failure.
		dismissLoadingView();
		if(isSuccess && data!=null){
			JSONArray destination = data.optJSONArray("data");
			if(null != destination && destination.length() > 0){
				for(int i = 0; i<destination.length(); i++){
					try {
						// Each entry's "country" field goes into the city list, and country is
						// left untouched; an entry without that field is logged and skipped.
						city.add(destination.getJSONObject(i).getString("country"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mAdapter.setData(city, country);
			}
			
		}else{
			ToastUtil.showLong(this, "fail");
		}
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		Intent intent = new Intent();
		// getItem reads from the adapter, so position refers to the list as currently shown,
		// filtered or not.
		intent.putExtra("city", mAdapter.getItem(position));
		// The result code is the mode rather than RESULT_OK, which is how PlanActivity tells a
		// default-mode pick apart.
		setResult(type, intent);
		finish();
		// finish() does not end this method, so the history save below still runs.
		if(type == DEFAULT)
		{
			// History is saved only while filterCity holds search matches, and the saved name is
			// taken from filterCity at the tapped position.
			if(filterCity.size() != 0)
			{
				searchedCity.add(filterCity.get(position));
				saveArray();
			}
		}
	}

}
