/*
 * Lists the names from the "provinces" string array under pinyin initials and returns the tapped
 * name to the caller. Each name's initial becomes its sort letter, and the distinct initials
 * become the side bar's index. Touching a side-bar letter scrolls the list to that letter's first
 * row. Picking a row sets RESULT_OK with the name under the "adress" extra and finishes.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.SizeBar.CharacterParser;
import com.wellera.utils.SizeBar.CityItem;
import com.wellera.utils.SizeBar.PinyinComparator;
import com.wellera.utils.SizeBar.ProvinceAdapter;
import com.wellera.utils.SizeBar.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectProvinceActivity extends BaseActivity {
    private ListView provinceListView;
    private ProvinceAdapter provinceAdapter;
    private SideBar sideBar;
    private TextView dialogText;
    private CharacterParser pinyinParser;
    private List<CityItem> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_province);
        setUpViews();
    }

    private void setUpViews() {
        // The parser and sideBar must be set before buildCityList runs, because it uses both.
        pinyinParser = CharacterParser.getInstance();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = provinceAdapter.getPositionForSection(s.charAt(0));
                // -1 means the adapter has no row for that letter, so the list stays where it is.
                if (position != -1) {
                    provinceListView.setSelection(position);
                }
            }
        });

        provinceListView = (ListView) findViewById(R.id.country_lvcountry);
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityItem cityItem = (CityItem) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("adress", cityItem.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        String[] provinces = getResources().getStringArray(R.array.provinces);
        cities = buildCityList(provinces);
        // Rows are sorted before the adapter is built, so the adapter's positions refer to the
        // sorted order.
        Collections.sort(cities, new PinyinComparator());
        provinceAdapter = new ProvinceAdapter(this, cities);
        provinceListView.setAdapter(provinceAdapter);
    }
    /**
     * A name's sort letter is the uppercased first pinyin character when it falls in A–Z, except
     * that pinyin starting with "zhongqing" goes under C instead of Z. Other names get no sort
     * letter but are still listed. Each letter is recorded once, and the sorted letters are handed
     * to the side bar.
     */
    private List<CityItem> buildCityList(String[] cityarray) {
        List<CityItem> cityList = new ArrayList<CityItem>();
        List<String> zimuList = new ArrayList<String>();
        for (int i = 0; i < cityarray.length; i++) {
            CityItem cityItem = new CityItem();
            String cityStr = cityarray[i];
            cityItem.setName(cityStr);
            String pinyin = pinyinParser.toPinyin(cityStr);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                if(pinyin.startsWith("zhongqing"))
                    sortString = "C";
                cityItem.setSortLetters(sortString.toUpperCase());
                if (!zimuList.contains(sortString))  zimuList.add(sortString);
            }
            cityList.add(cityItem);
        }
        Collections.sort(zimuList);
        sideBar.setIndexText(zimuList);
        return cityList;
    }

    /**
     * Dark status-bar icons are tried first; the translucent color is set only if that call
     * returns false.
     */
    @Override
    public void setStatusBar() {
        super.setStatusBar();

        // 1426063360 即 0x55000000,半透明黑色
        if (!PermissionUtils.setStatusBarDarkTheme(SelectProvinceActivity.this, true))
            PermissionUtils.setStatusBarColor(SelectProvinceActivity.this,
                    1426063360);
    }
}
