/*
 * Lets the user pick one nearby-search category and hands its code back to the map screen. Each
 * category icon sets searchType to a code from 1 to 6, and the back icon and back key set it to
 * -1. Every path ends in onReturnAction, which sets the result with
 * MapActivity.rsltCodeFromMapNearBy and closes the page. searchContent maps the same codes to the
 * Chinese keywords that name each category.
 */
package cn.talvizo.silkroad.map.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.talvizo.silkroad.R;

import java.util.HashMap;

public class MapNearByActivity extends Activity implements View.OnClickListener {

    private String TAG = MapNearByActivity.class.getName();

    private ImageView ivBack, ivHotel, ivFood, ivShopping,
            ivBus, ivVisit, ivMovie;

    /**
     * -1 means no category was chosen; any other value set here is a key of searchContent.
     */
    public int searchType = -1;

    public static int HOTEL = 1, FOOD = 2, SHOPPING = 3, BUS = 4, VISIT = 5, MOVIE = 6;

    /**
     * Filled in an instance initializer of an anonymous HashMap subclass, keyed by the constants
     * above, so searchContent.get(FOOD), that is key 2, gives "餐饮".
     */
    public static HashMap<Integer, String> searchContent = new HashMap<Integer, String>() {
        {
            put(HOTEL, "酒店");
            put(FOOD, "餐饮");
            put(SHOPPING, "团购");
            put(BUS, "公交");
            put(VISIT, "景区");
            put(MOVIE, "影院");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_near_by);
        initView();
    }

    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_title_back);
        ivHotel = (ImageView) findViewById(R.id.iv_hotel);
        ivFood = (ImageView) findViewById(R.id.iv_food);
        ivShopping = (ImageView) findViewById(R.id.iv_shopping);
        ivBus = (ImageView) findViewById(R.id.iv_bus);
        ivVisit = (ImageView) findViewById(R.id.iv_visit);
        ivMovie = (ImageView) findViewById(R.id.iv_movie);

        ivBack.setOnClickListener(this);
        ivHotel.setOnClickListener(this);
        ivFood.setOnClickListener(this);
        ivShopping.setOnClickListener(this);
        ivBus.setOnClickListener(this);
        ivVisit.setOnClickListener(this);
        ivMovie.setOnClickListener(this);
    }

    private void onReturnAction() {
        Intent searchIntent = new Intent();
        searchIntent.putExtra("searchType", searchType);
        // The chosen code travels in the "searchType" extra and is -1 when the user left without
        // choosing.
        setResult(MapActivity.rsltCodeFromMapNearBy, searchIntent);
        finish();   //关闭当前窗口

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Resetting first keeps any value left from earlier out of the result.
            searchType = -1;
            onReturnAction();
            // onReturnAction has already called finish; the key event is still passed on to the
            // default handling.
            return super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:    //返回
                searchType = -1;
                break;

            case R.id.iv_hotel:
                searchType = HOTEL;
                break;

            case R.id.iv_food:
                searchType = FOOD;
                break;

            case R.id.iv_shopping:
                searchType = SHOPPING;
                break;

            case R.id.iv_bus:
                searchType = BUS;
                break;

            case R.id.iv_visit:
                searchType = VISIT;
                break;

            case R.id.iv_movie:
                searchType = MOVIE;
                break;

            default:
                break;
        }

        // Runs after every click, including the default branch, so a click on any view using this
        // listener closes the page with whatever searchType holds.
        onReturnAction();
    }
}
