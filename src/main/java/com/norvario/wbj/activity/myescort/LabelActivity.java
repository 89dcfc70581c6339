/*
 * Edits the company's tags as grids of tiles. initView builds a fixed grid of six recommended
 * tags. If the shared Company has a comma-separated tag string, it also builds a grid of current
 * tags that ends in a "+" tile. initLabel lays tiles out three per row and gives them consecutive
 * ids. onClick uses those ids to tell the grids apart: "+" opens addLabel, other current tags are
 * removed, and recommended tags are appended unless already present. Each change rebuilds the
 * current grid from a string array. The complete button joins the current tags with commas, posts
 * them to ADDCOMPANY, and on success stores them in Company.
 */
package com.norvario.wbj.activity.myescort;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.LabelConfirmDialog;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * 类命：LabelActivity
 * 功能描述：企业标签
 */
public class LabelActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Container for the recommended rows; initView fills it once.
	 */
	@ViewInject(R.id.layout_recommend_tab)
	private LinearLayout layout_recommend_tab;
	/**
	 * Container for the current-tag rows; every edit empties it with removeAllViews and rebuilds
	 * it.
	 */
	@ViewInject(R.id.layout_company_tab)
	private LinearLayout layout_company_tab;

	/**
	 * tvs holds the current tag tiles with the "+" tile always last, and stays null until a
	 * current grid is built; recommend_tvs holds the six recommended tiles.
	 */
	private List<TextView> tvs,recommend_tvs;
	private List<RelativeLayout> rels,recommend_rels;
	/**
	 * Shared by initLabel: rel carries the open row across loop steps, so tiles two and three of
	 * each row, and the "+" tile, join the row opened before them.
	 */
	RelativeLayout rel;
	TextView tv;

	/**
	 * Current-tag ids start here while recommended tiles get ids 0 to 5, so onClick can split them
	 * with one comparison; three tags take ids 5000 to 5002 and "+" takes 5003.
	 */
	private final int TV_START_ID = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_label);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
	}

	public void initView()
	{	
		Company company = MyApplication.getInstance().getCompany();
		// The recommended tags are fixed, and start id 0 below marks that grid as having no "+"
		// tile.
		String [] recommend_tab = {"认真","负责","信心","敬业","坚持","努力"};
		//标签推荐
		initLabel(layout_recommend_tab,recommend_rels,recommend_tvs,recommend_tab,R.drawable.store_none,0);

		//标签展示
		if (company!=null) 
		{
			String labels = company.getLable();
			if (!TextUtils.isEmpty(labels)) 
			{
				// trim only strips the string's ends; spaces next to commas stay in the split
				// pieces.
				labels = labels.toString().trim();
				rels = new ArrayList<RelativeLayout>();
				tvs = new ArrayList<TextView>();
				// split drops trailing empty pieces, so "a,b," gives two tiles, but "a,,b" gives
				// an empty middle tile.
				String[] label_array=labels.split(",");
				// A nonzero start id makes initLabel append the "+" tile and store the result in
				// tvs.
				initLabel(layout_company_tab,rels,tvs,label_array,R.drawable.store_dele,TV_START_ID);
			}
		}
	}

	/**
	 * 动态添加标签（start_id 为 0 时为推荐标签，否则末尾追加“+”标签）
	 */
	public void initLabel(LinearLayout parentLayout,List<RelativeLayout> rel_rows,List<TextView> tv_items,String[] label_array,int bg_resId,int start_id)
	{
		// Only start id 0 turns off the "+" tile, so any current-tag grid must start at a nonzero
		// id.
		boolean isRequireAppend=true;
		if (start_id==0) 
		{
			isRequireAppend=false;
		}
		// Tiles are collected in these fresh lists, and at the end they replace tvs or
		// recommend_tvs.
		List<RelativeLayout> relRows=new ArrayList<RelativeLayout>();
		List<TextView> tvItems = new ArrayList<TextView>();
		int color = mContext.getResources().getColor(R.color.label_font_color);
		int tenWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ten);
		int labelWidth = mContext.getResources().getDimensionPixelSize(R.dimen.label_width);
		int labelHeight = mContext.getResources().getDimensionPixelSize(R.dimen.label_height);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the parent's width and
		// wraps its height.
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(-1,-2);//创建盛放标签的 RelativeLayout 参数对象

		for (int i = 0; i < label_array.length; i++) 
		{
			tv = new TextView(mContext);//创建标签
			//标签背景样式
			tv.setBackgroundResource(bg_resId);
			//标签文字内容
			tv.setText(label_array[i]);
			//设置标签文字颜色
			tv.setTextColor(color);
			//设置标签文字字体大小
			tv.setTextSize(18);
			//设置标签文字居中
			tv.setGravity(Gravity.CENTER);
			//设置多余文字以省略号在中间显示
			tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			//设置以单行显示
			tv.setSingleLine(true);
			//设置标签的ID
			tv.setId(start_id);
			//设置监听器（监听标签的点击事件）
			tv.setOnClickListener(this);
			// Ids grow one per tile, so tile i has id start_id + i, and the "+" tile gets the
			// value left after the loop.
			start_id++;

			//创建盛放标签的 RelativeLayout 的布局参数对象
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp); 

			//给标签设置宽度、高度、边距属性
			RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(labelWidth,labelHeight);
			tv_lp.setMargins(0,tenWidth,0,0);

			//将标签添加到父布局控件中
			if ((i+1)%3 == 1) 
			{
				// (i+1)%3 picks the column: 1 opens a new left-aligned row, 2 centres the tile and
				// 0 aligns it right. Five tags give rows [0,1,2] and [3,4].
				rel = new RelativeLayout(mContext);
				rel.setLayoutParams(lp);
				relRows.add(rel);
				parentLayout.addView(rel);
				tv_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}else if((i+1)%3 == 2){
				tv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}else if((i+1)%3 == 0){
				tv_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			// rel here is the row opened by the latest index with remainder 1.
			rel.addView(tv, tv_lp);
			tvItems.add(tv);
		}

		if (isRequireAppend) 
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
			// len is the tag count, and its remainder places "+" in the next free cell: 0 opens a
			// new row (also when there are no tags), 1 centres it and 2 aligns it right. Four tags
			// put "+" in the centre of row two.
			int len = tvItems.size();
			// The "+" tile has no text, which is why later text loops skip it with the isEmpty
			// check.
			TextView add_tv = new TextView(mContext);
			add_tv.setBackgroundResource(R.drawable.store_add);
			//设置标签的ID
			add_tv.setId(start_id);
			//设置监听器（监听标签的点击事件）
			add_tv.setOnClickListener(this);
			//给标签设置宽度、高度、边距属性
			RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(labelWidth,labelHeight);
			tv_lp.setMargins(0,tenWidth,0,0);

			//将标签添加到父布局控件中
			if (len%3==0) 
			{
				rel = new RelativeLayout(mContext);
				rel.setLayoutParams(lp);
				relRows.add(rel);
				parentLayout.addView(rel);
				tv_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}else if (len%3==1) {
				tv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}else if(len%3==2){
				tv_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			// Unless a new row was opened just above, "+" joins the last row the loop created.
			rel.addView(add_tv, tv_lp);
			tvItems.add(add_tv);
			// The "+" tile is the last element of tvs, and every edit path relies on that.
			tvs=tvItems;
		}else {
			recommend_tvs=tvItems;
		}
	}

	@Override
	protected void onResume() 
	{
		// Nothing runs here beyond the base class; the grids are built once in onCreate and then
		// by clicks.
		super.onResume();
	}

	@Override
	public void onClick(View v) 
	{
		int vId =v.getId();
		if (vId>=TV_START_ID) 
		{
			int len=tvs.size();
			// The last tile's id is TV_START_ID + len - 1, so this matches only "+". With two tags
			// and "+", len is 3 and 5002 + 1 equals 3 + 5000.
			if (vId+1 == len+TV_START_ID) {
				addLabel();

			}else {
				if (tvs.contains(v)) 
				{
					// After the removal tvs holds len-1 tiles, including the empty "+", so exactly
					// len-2 tag texts fill the array; with len 4, two tags remain.
					tvs.remove(v);
					String[] label_arr = new String[len-2];
					int i = 0;
					for (TextView itemTV : tvs) 
					{
						String tvText = itemTV.getText().toString().trim();
						if(!TextUtils.isEmpty(tvText)){
							label_arr[i] = tvText;
							i++ ;
						}
					}

					tvs.clear();
					// Old rows must be removed first, or the rebuilt grid would be added under
					// them.
					layout_company_tab.removeAllViews();
					initLabel(layout_company_tab,rels,tvs,label_arr,R.drawable.store_dele,TV_START_ID);
				}
			}
		}else {
			if (recommend_tvs.contains(v)) 
			{
				TextView view = (TextView) v;
				// tvs is non-null only once a current grid exists; the else branch below starts
				// one.
				if (tvs!= null) 
				{
					// Texts are trimmed before going into the set, so the duplicate check compares
					// by tag text, not by tile.
					Set<String> textList = new HashSet<String>();
					for (TextView itemTV : tvs) 
					{
						String tvText = itemTV.getText().toString().trim();
						textList.add(tvText);
					}

					if (textList.contains(view.getText())) 
					{
						showInfoToast("你已经选择过该标签");
					}else {
						//拿到“+”标签
						TextView endTV = tvs.get(tvs.size()-1);
						tvs.remove(endTV);
						tvs.add((TextView) v);//添加点击的标签

						String[] label_arr = new String[tvs.size()];
						int i = 0;
						for (TextView itemTV : tvs) 
						{
							String tvText = itemTV.getText().toString().trim();
							if (!TextUtils.isEmpty(tvText)) {
								label_arr[i] = tvText;
								i++;
							}
						}

						layout_company_tab.removeAllViews();
						initLabel(layout_company_tab,rels,tvs,label_arr,R.drawable.store_dele,TV_START_ID);
					}
				}else {
					//拿到被点击标签的文字
					String[] label_arr = {view.getText().toString()};
					// With no current grid yet, the clicked tag becomes the only label, and
					// initLabel then creates tvs with a "+" tile.
					layout_company_tab.removeAllViews();
					initLabel(layout_company_tab,rels,tvs,label_arr,R.drawable.store_dele,TV_START_ID);
				}
			}
		}
	}

	public void addLabel()
	{
		// The dialog's confirm button reads its hint_edt field; the add happens in doConfirm, not
		// here.
		final LabelConfirmDialog confirmDialog = new LabelConfirmDialog(mContext, "确定", "取消");
		confirmDialog.show();

		// showKeyboard runs from a one-shot Timer task 200 ms after show().
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run() {
				confirmDialog.showKeyboard();
			}
		}, 200);
		confirmDialog.setClicklistener(new LabelConfirmDialog.ClickListenerInterface() 
		{	
			@Override
			public void doConfirm() 
			{
				// The dialog's views can still be read after dismiss, so the text is taken after
				// closing it.
				confirmDialog.dismiss();
				EditText labelEdt = (EditText) confirmDialog.findViewById(R.id.hint_edt);
				String labelText = labelEdt.getText().toString().trim();
				// An empty entry only shows a toast, and the grid stays unchanged.
				if (TextUtils.isEmpty(labelText)) {
					showInfoToast("请填写标签");
				}else {
					// Removing "+" leaves only tags, so the array has one extra slot: [a, b] gives
					// size 3, with the new tag at index 2.
					tvs.remove(tvs.size()-1);//移除“+”标签
					String[] label_arr = new String[tvs.size()+1];
					int i = 0;
					for (TextView itemTV : tvs) 
					{
						String tvText = itemTV.getText().toString().trim();
						if(!TextUtils.isEmpty(tvText)){
							label_arr[i] = tvText;
							i++ ;
						}
					}
					label_arr[tvs.size()] = labelText;

					if (tvs!=null) {
						tvs.clear();
					}

					// rels is null when the company had no tags at start, hence the guard.
					if (rels!=null) {
						rels.clear();
					}

					layout_company_tab.removeAllViews();
					initLabel(layout_company_tab,rels,tvs,label_arr,R.drawable.store_dele,TV_START_ID);
				}
			}

			@Override
			public void doCancel() 
			{
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * Joins the non-empty trimmed tile texts with commas, so the textless "+" adds nothing: [a, b,
	 * +] gives "a,b".
	 */
	public String getLabelString()
	{
		String label = "";
		// 公司还没有标签、也没选过标签时 tvs 为 null：没有标签
		if (tvs == null) return label;
		for (TextView itemTV : tvs) 
		{
			String tvText = itemTV.getText().toString().trim();
			if (!TextUtils.isEmpty(tvText)) {
				label = label + tvText+",";
			}
		}
		if (label.length()>0) 
		{
			// Drops the trailing comma left by the loop; with no tags the result stays "".
			label = label.substring(0, label.length()-1);
		}
		return label;
	}

	@OnClick(R.id.label_complete_tv)
	public void completeOnClick(View v)
	{
		User user = MyApplication.getInstance().getUser_2();
		if (user!=null) {
			// Unlike the other fields, no emptiness check is done, so an empty string is sent when
			// no tags remain.
			String labelStr = getLabelString();
			String userId = user.getUser_id();
			String companyId = user.getCompany_id();
			String token = user.getToken();

			HashMap<String,Object> paramMap =new HashMap<String, Object>();
			paramMap.put("userId", userId);
			paramMap.put("companyId", companyId);
			paramMap.put("token", token);
			paramMap.put("lable", labelStr);

			HttpUtil.post(mContext, ActionURL.ADDCOMPANY, paramMap, new CompleteHandler(), "请稍后...");
		}	
	}

	private class CompleteHandler extends HttpResponseHandler
	{

		@Override
		public void onSuccess(String content) throws Exception
		{
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");

			switch (ret)
			{
			case 0:
				showSuccessToast(message);
				// The string is rebuilt from tvs when the reply arrives, so it matches the grid at
				// that moment.
				String label = getLabelString();
				Company company = MyApplication.getInstance().getCompany();
				company.setLable(label);
				// Storing it in Company lets initView rebuild the same tags the next time this
				// screen opens.
				MyApplication.getInstance().setCompany(company);
				startActivity(new Intent(mContext, MyescortActivity.class));
				finish();
				break;

			default:
				showInfoToast(message);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error)
		{
			super.onFailure(error);

			if (!HttpUtil.hasShowErrorToast(error))
			{
				// This toast appears only if HttpUtil has not already shown one for this error.
				showErrorToast("网络异常");
			}
		}

	}
}
