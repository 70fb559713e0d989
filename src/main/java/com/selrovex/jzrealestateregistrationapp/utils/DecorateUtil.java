/*
 * Static builders that fill a LinearLayout with tappable entries from a list of HomePageModel
 * objects. Each builder clears the container, inflates one item layout per entry, shows its
 * display name and loads its picture into the item's image view, and on tap passes that entry to
 * CommonBusinessUtil. Most builders lay the items out as rows of equal-width cells and top up the
 * last row with invisible copies so it lines up. addMoreService stacks the items one per line
 * instead, and addOtherService puts its first entry above the grid as a header. addFunctionInfo,
 * addCheckInSearch and addMySearch read their column count from
 * WhawkApplication.userInfoSave.homeLinkDisplaySetting.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.HomePageModel;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.ImageUtil.ImageType;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;

import java.util.List;

/**
 * @ClassName 名称：DecorateUtil
 * @description 描述：装饰类
 */
public class DecorateUtil {

	/**
	 * @Title 名称：addFunctionInfo
	 * @description 描述：增加功能到列表上
	 */
	public static void addFunctionInfo(final BaseActivity ctx,
			List<HomePageModel> dataList, LinearLayout mylayout) {
		// Lays dataList out as rows of columnNum equal-width cells inside mylayout. The padding is
		// set again on every call because the container is rebuilt from scratch.
		mylayout.setPadding(NumberUtil.dip2px(ctx, 15),
				NumberUtil.dip2px(ctx, 5.5f), NumberUtil.dip2px(ctx, 7.5f),
				NumberUtil.dip2px(ctx, 5.5f));
		// Five columns by default. If the first comma-separated field of homeLinkDisplaySetting is
		// non-empty, its integer value is clamped: below 2 gives 2, 2 to 6 is used as it is, and
		// above 6 gives 3. So "8,x" yields 3 columns and "1" yields 2.
		float columnNum = 5f;
		if (StringUtil
				.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting)
				&& StringUtil
						.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting
								.split(",")[0])) {
			int tmpColumnNum = StringUtil
					.toInt(WhawkApplication.userInfoSave.homeLinkDisplaySetting
							.split(",")[0]);
			if (tmpColumnNum < 2) {
				columnNum = 2f;
			} else if (tmpColumnNum >= 2 && tmpColumnNum <= 6) {
				columnNum = tmpColumnNum;
			} else {
				columnNum = 3f;
			}
		}

		// Clearing first makes a repeated call rebuild the grid instead of appending to the views
		// left by the previous call.
		mylayout.removeAllViews();
		// lineIndex is the 1-based position of the item being placed. Its remainder by columnNum
		// is 1 for the first cell of every row.
		int lineIndex = 1;
		// The row params carry a weight equal to the column count. This single object is passed to
		// every row, so the margins set on it below reach all rows, including the one created
		// here.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				columnNum);
		// The first row is created and attached before the loop, so an empty dataList still leaves
		// one empty row in mylayout.
		LinearLayout rowLayout = new LinearLayout(ctx);
		rowLayout.setLayoutParams(rowParams);
		rowParams.setMargins(0, NumberUtil.dip2px(ctx, 7.5f), 0,
				NumberUtil.dip2px(ctx, 5.5f));
		// Width 0 with weight 1 splits each row into equal cells. This one object is shared by
		// every cell and every filler of the call.
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f);
		mylayout.addView(rowLayout);
		for (int i = 0; i < dataList.size(); i++) {
			// The float remainder is cast back to an int. With 5 columns, items 1 to 5 give m = 1,
			// 2, 3, 4, 0, and item 6 gives 1 again.
			int m = (int) (lineIndex % columnNum);
			// A new row starts whenever m returns to 1 after the first row, e.g. at lineIndex 6,
			// 11 and 16 for 5 columns. The lineIndex > columnNum test keeps item 1 in the row
			// created before the loop.
			if (m == 1 && lineIndex > columnNum) {
				rowLayout = new LinearLayout(ctx);
				rowLayout.setLayoutParams(rowParams);
				mylayout.addView(rowLayout);
			}
			// Only m = columnNum - 1 passes this test, such as the fourth item of a 5-column row
			// or the first item of a 2-column row. The margin is written into cellParams, the
			// object every cell holds.
			if (m >= 1 && m >= columnNum - 1) {
				cellParams.rightMargin = NumberUtil.dip2px(ctx, 16);
			} else {
				cellParams.rightMargin = 0;
			}

			final HomePageModel model = dataList.get(i);
			// Inflating with a null parent drops the layout parameters of the item's root view, so
			// the shared cellParams are set explicitly right after.
			View adIndexFunctionItemView = LayoutInflater.from(ctx).inflate(
					R.layout.ad_index_function, null);
			adIndexFunctionItemView.setLayoutParams(cellParams);

			ImageView imageView = (ImageView) adIndexFunctionItemView
					.findViewById(R.id.ico);
			TextView txtName = (TextView) adIndexFunctionItemView
					.findViewById(R.id.name);
			txtName.setText(StringUtil.toString(model.getDisplayLinkName()));
			txtName.setTextSize(13);

			ImageUtil.simpleLoadImage(ctx,
					StringUtil.toString(model.getPictureUrl()), imageView,
					ImageType.ImageTypeNormal);
			// Holds the row that receives the current item, so the last-item step below pads that
			// same row.
			final LinearLayout finalLinearLay = rowLayout;
			// A tap passes the entry captured as model to jumpWebActivityByFunctionInfo. The other
			// builders in this class call jumpWebActivity instead.
			adIndexFunctionItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// 功能
					CommonBusinessUtil.getInstance().jumpWebActivityByFunctionInfo(
							ctx, model);

				}
			});

			rowLayout.addView(adIndexFunctionItemView);
			// After the last item, the final row is topped up with invisible copies of the item
			// layout so its cells keep the width they have in full rows. For example, 7 items in 5
			// columns leave 2 in the last row and add 3 fillers, while a full last row adds none.
			if (i == dataList.size() - 1) {
				int count = finalLinearLay.getChildCount();
				for (int k = 0; k < columnNum - count; k++) {
					View fillerView = LayoutInflater.from(ctx).inflate(
							R.layout.ad_index_function, null);
					fillerView.setLayoutParams(cellParams);
					// INVISIBLE rather than GONE, so each filler still takes its weighted share of
					// the row's width.
					fillerView.setVisibility(View.INVISIBLE);
					finalLinearLay.addView(fillerView);
				}
			}
			// Advanced once per item, so lineIndex equals i + 1 at the top of each pass.
			lineIndex++;
		}
	}

	/**
	 * @Title 名称：addMyBusiness
	 * @description 描述：增加我的业务
	 */
	public static void addMyBusiness(final BaseActivity ctx,
			List<HomePageModel> dataList, LinearLayout mylayout) {
		// Uses the same row-wrapping grid as addFunctionInfo, but with a fixed four columns, no
		// per-cell margin change, and taps sent to jumpWebActivity with true.
		mylayout.setPadding(0, NumberUtil.dip2px(ctx, 6),0,
				NumberUtil.dip2px(ctx, 15));
		final float columnNum = 4f;
		mylayout.removeAllViews();
		int lineIndex = 1;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				columnNum);
		LinearLayout rowLayout = new LinearLayout(ctx);
		rowLayout.setLayoutParams(rowParams);
		rowParams.setMargins(0, NumberUtil.dip2px(ctx, 6), 0,
				0);
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f);
		mylayout.addView(rowLayout);
		for (int i = 0; i < dataList.size(); i++) {
			int m = (int) (lineIndex % columnNum);
			// With four columns, new rows begin at lineIndex 5, 9 and 13.
			if (m == 1 && lineIndex > columnNum) {
				rowLayout = new LinearLayout(ctx);
				rowLayout.setLayoutParams(rowParams);
				mylayout.addView(rowLayout);
			}
			final HomePageModel model = dataList.get(i);
			View adIndexFunctionItemView = LayoutInflater.from(ctx).inflate(
					R.layout.ad_tab11_mybusiness, null);
			adIndexFunctionItemView.setLayoutParams(cellParams);
			ImageView imageView = (ImageView) adIndexFunctionItemView
					.findViewById(R.id.ico);
			TextView txtName = (TextView) adIndexFunctionItemView
					.findViewById(R.id.name);
			txtName.setText(StringUtil.toString(model.getDisplayLinkName()));
			ImageUtil.simpleLoadImage(ctx,
					StringUtil.toString(model.getPictureUrl()), imageView,
					ImageType.ImageTypeNormal);
			final LinearLayout finalLinearLay = rowLayout;
			adIndexFunctionItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonBusinessUtil.getInstance().jumpWebActivity(ctx,model, true);

				}
			});
			rowLayout.addView(adIndexFunctionItemView);
			// Pads the last row. Six items leave 2 in the second row, so 2 invisible fillers are
			// added to fill its four cells.
			if (i == dataList.size() - 1) {
				int count = finalLinearLay.getChildCount();
				for (int k = 0; k < columnNum - count; k++) {
					final View fillerView = LayoutInflater.from(ctx).inflate(
							R.layout.ad_tab11_mybusiness, null);
					fillerView.setLayoutParams(cellParams);
					fillerView.setVisibility(View.INVISIBLE);
					finalLinearLay.addView(fillerView);
				}
			}
			lineIndex++;
		}
	}


	/**
	 * @Title 名称：addEstateCertify
	 * @description 描述：增加不动产认证
	 */
	public static void addEstateCertify(final BaseActivity ctx,
										List<HomePageModel> dataList, LinearLayout mylayout) {
		// A two-column grid with no padding or row margins. Thin horizontal lines separate the
		// rows, and a thin vertical line separates the two cells of each row.
		mylayout.setPadding(0, 0,0,
				0);
		final float columnNum = 2f;
		mylayout.removeAllViews();
		int lineIndex = 1;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				columnNum);
		LinearLayout rowLayout = new LinearLayout(ctx);
		rowLayout.setLayoutParams(rowParams);
		// Vertical centering keeps the divider line and both cells aligned in the middle of the
		// row. New rows get the same gravity below.
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		rowParams.setMargins(0, 0, 0,
				0);

		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f);
		LinearLayout.LayoutParams rowDividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				NumberUtil.dip2px(ctx, 0.5f));

		LinearLayout.LayoutParams cellDividerParams = new LinearLayout.LayoutParams(NumberUtil.dip2px(ctx, 0.5f),
				LayoutParams.MATCH_PARENT);
		cellDividerParams.setMargins(NumberUtil.dip2px(ctx, 15), 0, NumberUtil.dip2px(ctx, 15), 0);
		mylayout.addView(rowLayout);
		for (int i = 0; i < dataList.size(); i++) {
			final int m = (int) (lineIndex % columnNum);
			// New rows begin at lineIndex 3, 5, 7 and so on. The horizontal line is added just
			// before each of them, so lines appear only between rows, never above the first or
			// below the last.
			if (m == 1 && lineIndex > columnNum) {

				View viewLine = new View(ctx);
				viewLine.setBackgroundColor(Color.parseColor("#f3f3f3"));
				viewLine.setLayoutParams(rowDividerParams);
				mylayout.addView(viewLine);
				rowLayout = new LinearLayout(ctx);
				rowLayout.setLayoutParams(rowParams);
				rowLayout.setGravity(Gravity.CENTER_VERTICAL);
				mylayout.addView(rowLayout);
			}
			final HomePageModel model = dataList.get(i);
			View adIndexFunctionItemView = LayoutInflater.from(ctx).inflate(
					R.layout.ad_tab11_estate_certify, null);
			adIndexFunctionItemView.setLayoutParams(cellParams);
			ImageView imageView = (ImageView) adIndexFunctionItemView
					.findViewById(R.id.ico);
			TextView txtName = (TextView) adIndexFunctionItemView
					.findViewById(R.id.name);
			TextView txtRemark = (TextView) adIndexFunctionItemView
					.findViewById(R.id.remark);
			txtName.setText(StringUtil.toString(model.getDisplayLinkName()));
			// The remark text appears only in this builder and in addMoreService. The other
			// builders show just the name and picture.
			txtRemark.setText(StringUtil.toString(model.getRemark()));
			ImageUtil.simpleLoadImage(ctx,
					StringUtil.toString(model.getPictureUrl()), imageView,
					ImageType.ImageTypeNormal);
			final LinearLayout finalLinearLay = rowLayout;
			adIndexFunctionItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonBusinessUtil.getInstance().jumpWebActivity(ctx,model, true);

				}
			});
			rowLayout.addView(adIndexFunctionItemView);
			// Even indexes are the first item of each two-column row, so the vertical line lands
			// between the left and right cells. A full row therefore holds three children.
			if(i%2==0){
				View vsingleLine = new View(ctx);
				vsingleLine.setBackgroundColor(Color.parseColor("#f3f3f3"));
				vsingleLine.setLayoutParams(cellDividerParams);
				rowLayout.addView(vsingleLine);
			}
			if (i == dataList.size() - 1) {
				int count = finalLinearLay.getChildCount();
				// The + 1 counts the divider child. A full row has 3 children and gets no filler,
				// while a last row holding one item has 2 children (the item and the divider) and
				// gets 1 filler.
				for (int k = 0; k < columnNum + 1 - count; k++) {
					final View fillerView = LayoutInflater.from(ctx).inflate(
							R.layout.ad_tab11_estate_certify, null);
					fillerView.setLayoutParams(cellParams);
					fillerView.setVisibility(View.INVISIBLE);
					finalLinearLay.addView(fillerView);
				}
			}
			lineIndex++;
		}
	}
	/**
	 * @Title 名称：addCheckInSearch
	 * @description 描述：增加我的不动产查询
	 */
	public static void addCheckInSearch(final BaseActivity ctx,
			List<HomePageModel> dataList, LinearLayout mylayout) {
		// Uses the same configurable column count and row wrapping as addFunctionInfo, without the
		// per-cell right margin, and inflates ad_tab11_checkin_search for each entry.
		mylayout.setPadding(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
		// Five columns unless homeLinkDisplaySetting has a non-empty first field. That value is
		// clamped exactly as in addFunctionInfo: below 2 gives 2, above 6 gives 3.
		float columnNum = 5f;
		if (StringUtil
				.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting)
				&& StringUtil
				.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting
						.split(",")[0])) {
			int tmpColumnNum = StringUtil
					.toInt(WhawkApplication.userInfoSave.homeLinkDisplaySetting
							.split(",")[0]);
			if (tmpColumnNum < 2) {
				columnNum = 2f;
			} else if (tmpColumnNum >= 2 && tmpColumnNum <= 6) {
				columnNum = tmpColumnNum;
			} else {
				columnNum = 3f;
			}
		}

		mylayout.removeAllViews();
		int lineIndex = 1;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				columnNum);
		LinearLayout rowLayout = new LinearLayout(ctx);
		rowLayout.setLayoutParams(rowParams);
		rowParams.setMargins(0, NumberUtil.dip2px(ctx, 6), 0,
				NumberUtil.dip2px(ctx, 6));
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f);
		mylayout.addView(rowLayout);
		for (int i = 0; i < dataList.size(); i++) {
			final int m = (int) (lineIndex % columnNum);
			// With the default 5 columns, rows start at lineIndex 1, 6, 11 and so on.
			if (m == 1 && lineIndex > columnNum) {
				rowLayout = new LinearLayout(ctx);
				rowLayout.setLayoutParams(rowParams);
				mylayout.addView(rowLayout);
			}

			final HomePageModel model = dataList.get(i);
			View adIndexFunctionItemView = LayoutInflater.from(ctx).inflate(
					R.layout.ad_tab11_checkin_search, null);

			adIndexFunctionItemView.setLayoutParams(cellParams);
			ImageView imageView = (ImageView) adIndexFunctionItemView
					.findViewById(R.id.ico);
			TextView txtName = (TextView) adIndexFunctionItemView
					.findViewById(R.id.name);
			txtName.setText(StringUtil.toString(model.getDisplayLinkName()));
			ImageUtil.simpleLoadImage(ctx,
					StringUtil.toString(model.getPictureUrl()), imageView,
					ImageType.ImageTypeNormal);
			final LinearLayout finalLinearLay = rowLayout;
			adIndexFunctionItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					CommonBusinessUtil.getInstance().jumpWebActivity(ctx,model, true);

				}
			});
			rowLayout.addView(adIndexFunctionItemView);
			// Pads the last row with invisible copies. For example, 3 entries in 5 columns add 2
			// fillers.
			if (i == dataList.size() - 1) {
				int count = finalLinearLay.getChildCount();
				for (int k = 0; k < columnNum - count; k++) {
					final View fillerView = LayoutInflater.from(
							ctx).inflate(R.layout.ad_tab11_checkin_search, null);
					fillerView.setLayoutParams(cellParams);
					fillerView.setVisibility(View.INVISIBLE);
					finalLinearLay.addView(fillerView);
				}
			}
			lineIndex++;

		}
	}


	/**
	 * @Title 名称：addMoreService
	 * @description 描述：增加更多服务
	 */
	public static void addMoreService(final BaseActivity ctx,
							 List<HomePageModel> dataList, LinearLayout mylayout) {
		// Stacks one item per entry directly in mylayout, with no rows, no fillers and no padding
		// change. Since no layout params are set, each item takes the container's defaults when it
		// is added.
		mylayout.removeAllViews();

		for (int i = 0; i < dataList.size(); i++) {
			final HomePageModel model = dataList.get(i);
			View adIndexFunctionItemView = LayoutInflater.from(ctx).inflate(
					R.layout.ad_tab11_more_service, null);
			ImageView imageView = (ImageView) adIndexFunctionItemView
					.findViewById(R.id.ico);
			TextView txtName = (TextView) adIndexFunctionItemView
					.findViewById(R.id.name);
			TextView txtRemark = (TextView) adIndexFunctionItemView
					.findViewById(R.id.remark);
			View bottomLine = adIndexFunctionItemView.findViewById(R.id.bottom_line);
			// The separator under an item is shown for all but the last one. With 3 entries, items
			// 0 and 1 show it, and item 2 hides it with GONE so it takes no space.
			bottomLine.setVisibility((i < dataList.size() - 1)?View.VISIBLE:View.GONE);
			txtName.setText(StringUtil.toString(model.getDisplayLinkName()));
			txtRemark.setText(StringUtil.toString(model.getRemark()));
			ImageUtil.simpleLoadImage(ctx,
					StringUtil.toString(model.getPictureUrl()), imageView,
					ImageType.ImageTypeNormal);
			adIndexFunctionItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonBusinessUtil.getInstance().jumpWebActivity(ctx, model, true);

				}
			});
			mylayout.addView(adIndexFunctionItemView);
		}
	}

	/**
	 * @Title 名称：addMyCheckIn
	 * @description 描述：增加我的登记
	 */
	public static void addMyCheckIn(final BaseActivity ctx,
							  List<HomePageModel> dataList, LinearLayout mylayout) {
		// A two-column grid whose rows are indented on the left, with a right margin on each cell.
		mylayout.setPadding(0, NumberUtil.dip2px(ctx, 6), 0,
				NumberUtil.dip2px(ctx, 6));
		final float columnNum = 2f;
		mylayout.removeAllViews();
		int lineIndex = 1;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				columnNum);
		LinearLayout rowLayout = new LinearLayout(ctx);
		rowLayout.setLayoutParams(rowParams);
		// The row's 12dp left margin plus each cell's 12dp right margin leave 12dp at both edges
		// and 12dp between the two cells.
		rowParams.setMargins(NumberUtil.dip2px(ctx, 12), NumberUtil.dip2px(ctx, 4), 0,
				NumberUtil.dip2px(ctx, 4));
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f);
		cellParams.setMargins(0,0,NumberUtil.dip2px(ctx, 12),0);
		mylayout.addView(rowLayout);
		for (int i = 0; i < dataList.size(); i++) {
			final int m = (int) (lineIndex % columnNum);
			// With two columns, new rows begin at lineIndex 3, 5, 7 and so on, so an odd count
			// leaves one item and one filler in the last row.
			if (m == 1 && lineIndex > columnNum) {
				rowLayout = new LinearLayout(ctx);
				rowLayout.setLayoutParams(rowParams);
				mylayout.addView(rowLayout);
			}
			final HomePageModel model = dataList.get(i);
			View adIndexFunctionItemView = LayoutInflater.from(ctx).inflate(
					R.layout.ad_tab11_my_checkin, null);

			adIndexFunctionItemView.setLayoutParams(cellParams);
			ImageView imageView = (ImageView) adIndexFunctionItemView
					.findViewById(R.id.ico);
			TextView txtName = (TextView) adIndexFunctionItemView
					.findViewById(R.id.name);
			txtName.setText(StringUtil.toString(model.getDisplayLinkName()));
			ImageUtil.simpleLoadImage(ctx,
					StringUtil.toString(model.getPictureUrl()), imageView,
					ImageType.ImageTypeNormal);
			final LinearLayout finalLinearLay = rowLayout;
			adIndexFunctionItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonBusinessUtil.getInstance().jumpWebActivity(ctx, model, true);

				}
			});
			rowLayout.addView(adIndexFunctionItemView);
			if (i == dataList.size() - 1) {
				int count = finalLinearLay.getChildCount();
				for (int k = 0; k < columnNum - count; k++) {
					final View fillerView = LayoutInflater.from(ctx).inflate(
							R.layout.ad_tab11_my_checkin, null);
					fillerView.setLayoutParams(cellParams);
					fillerView.setVisibility(View.INVISIBLE);
					finalLinearLay.addView(fillerView);
				}
			}
			lineIndex++;
		}
	}

	/**
	 * A grid that uses the configurable column count, a 15dp left margin on rows and a 15dp right
	 * margin on cells. Some cells get one of six border drawables, chosen from their position in
	 * the list.
	 */
	public static void addMySearch(final BaseActivity ctx,
			List<HomePageModel> dataList, LinearLayout mylayout) {
		mylayout.setPadding(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
		// Five columns unless the first field of homeLinkDisplaySetting is non-empty. That value
		// is clamped to 2 when below 2 and to 3 when above 6.
		float columnNum = 5f;
		if (StringUtil
				.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting)
				&& StringUtil
						.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting
								.split(",")[0])) {
			int tmpColumnNum = StringUtil
					.toInt(WhawkApplication.userInfoSave.homeLinkDisplaySetting
							.split(",")[0]);
			if (tmpColumnNum < 2) {
				columnNum = 2f;
			} else if (tmpColumnNum >= 2 && tmpColumnNum <= 6) {
				columnNum = tmpColumnNum;
			} else {
				columnNum = 3f;
			}
		}

		mylayout.removeAllViews();
		int lineIndex = 1;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(

				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				columnNum);
		LinearLayout rowLayout = new LinearLayout(ctx);
		rowLayout.setLayoutParams(rowParams);
		rowParams.setMargins(NumberUtil.dip2px(ctx, 15), NumberUtil.dip2px(ctx, 6), 0,
				NumberUtil.dip2px(ctx, 6));
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f);
		// Together with the row's 15dp left margin, this gives 15dp at both edges and between
		// neighbouring cells.
		cellParams.setMargins(0,0,NumberUtil.dip2px(ctx, 15),0);
		mylayout.addView(rowLayout);
		for (int i = 0; i < dataList.size(); i++) {
			final int m = (int) (lineIndex % columnNum);
			if (m == 1 && lineIndex > columnNum) {
				rowLayout = new LinearLayout(ctx);
				rowLayout.setLayoutParams(rowParams);
				mylayout.addView(rowLayout);
			}

			final HomePageModel model = dataList.get(i);
			View adIndexFunctionItemView = LayoutInflater.from(ctx).inflate(
					R.layout.ad_tab11_my_search, null);

			// j is how many whole blocks of columnNum come before lineIndex, and together with m
			// it picks the background. Only j of 0 or 1 with m of 1, 2 or 3 sets one. With 5
			// columns, items 1 to 3 get border1 to border3 and items 6 to 8 get border4 to
			// border6. Items 4 and 5, and every item from 9 on, are left unchanged.
			int j = lineIndex / (int) columnNum;
			if (j == 0) {
				if (m == 1) {
					adIndexFunctionItemView.setBackgroundResource(R.drawable.my_checkin_border1);

				} else if (m == 2) {
					adIndexFunctionItemView.setBackgroundResource(R.drawable.my_checkin_border2);
				}else if (m == 3) {
					adIndexFunctionItemView.setBackgroundResource(R.drawable.my_checkin_border3);
				}
			}else if (j == 1) {
				if (m == 1) {
					adIndexFunctionItemView.setBackgroundResource(R.drawable.my_checkin_border4);

				} else if (m == 2) {
					adIndexFunctionItemView.setBackgroundResource(R.drawable.my_checkin_border5);
				}else if (m == 3) {
					adIndexFunctionItemView.setBackgroundResource(R.drawable.my_checkin_border6);
				}
			}

			adIndexFunctionItemView.setLayoutParams(cellParams);
			ImageView imageView = (ImageView) adIndexFunctionItemView
					.findViewById(R.id.ico);
			TextView txtName = (TextView) adIndexFunctionItemView
					.findViewById(R.id.name);
			txtName.setText(StringUtil.toString(model.getDisplayLinkName()));
			ImageUtil.simpleLoadImage(ctx,
					StringUtil.toString(model.getPictureUrl()), imageView,
					ImageType.ImageTypeNormal);
			final LinearLayout finalLinearLay = rowLayout;
			adIndexFunctionItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonBusinessUtil.getInstance().jumpWebActivity(ctx, model, true);

				}
			});
			rowLayout.addView(adIndexFunctionItemView);
			// Pads the last row with invisible copies of ad_tab11_my_search. The fillers get no
			// border drawable.
			if (i == dataList.size() - 1) {
				int count = finalLinearLay.getChildCount();
				for (int k = 0; k < columnNum - count; k++) {
					final View fillerView = LayoutInflater.from(
							ctx).inflate(R.layout.ad_tab11_my_search, null);
					fillerView.setLayoutParams(cellParams);
					fillerView.setVisibility(View.INVISIBLE);
					finalLinearLay.addView(fillerView);
				}
			}
			lineIndex++;
		}
	}


	/**
	 * @Title 名称：addOtherService
	 * @description 描述：增加其它服务
	 */
	public static void addOtherService(final BaseActivity ctx,
							  List<HomePageModel> dataList, LinearLayout mylayout) {
		// Shows the first entry as a full-width header and the remaining entries as a two-column
		// grid below it, all inside mylayout.
		mylayout.setPadding(0, NumberUtil.dip2px(ctx, 6), 0,
				NumberUtil.dip2px(ctx, 6));
		mylayout.removeAllViews();
		// The header entry is read from index 0 and then removed from the caller's list, so the
		// list must be non-empty (get(0) throws on an empty list) and modifiable. Afterwards the
		// caller's list no longer holds the header, and calling again with the same list would use
		// the next entry as the header.
		final HomePageModel otherServiceObj = dataList.get(0);
		dataList.remove(0);
		// 标题

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The header spans the width with 15dp on each side. It keeps its icons view, which
			// the grid cells below hide.
			layoutParams.setMargins(NumberUtil.dip2px(ctx, 15), NumberUtil.dip2px(ctx, 6),NumberUtil.dip2px(ctx, 15),
					NumberUtil.dip2px(ctx, 6));
			View adIndexFunctionItemView = LayoutInflater.from(ctx).inflate(
					R.layout.ad_tab11_other_service, null);
			adIndexFunctionItemView.setLayoutParams(layoutParams);

			TextView txtName = (TextView) adIndexFunctionItemView
					.findViewById(R.id.name);
			txtName.setText(StringUtil.toString(otherServiceObj
					.getDisplayLinkName()));

			// Tapping the header opens the removed first entry, which the anonymous listener
			// captures as otherServiceObj.
			adIndexFunctionItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonBusinessUtil.getInstance().jumpWebActivity(ctx, otherServiceObj, true);

				}
			});
			mylayout.addView(adIndexFunctionItemView);
		//addOtherServiceitem

			final float columnNum = 2f;
			// The grid is built after the removal, so lineIndex 1 is the list's original second
			// entry. If the list held only the header, one empty row is still added.
			int lineIndex = 1;
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(

					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					columnNum);
			LinearLayout rowLayout = new LinearLayout(ctx);
			rowLayout.setLayoutParams(rowParams);
			// The row's 15dp left margin plus each cell's 15dp right margin leave equal 15dp gaps
			// at both edges and between the two cells.
			rowParams.setMargins(NumberUtil.dip2px(ctx, 15), NumberUtil.dip2px(ctx, 6), 0,
					NumberUtil.dip2px(ctx, 6));
			LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1f);
			cellParams.setMargins(0,0,NumberUtil.dip2px(ctx, 15),0);
			mylayout.addView(rowLayout);
			for (int i = 0; i < dataList.size(); i++) {
				final int m = (int) (lineIndex % columnNum);
				if (m == 1 && lineIndex > columnNum) {
					rowLayout = new LinearLayout(ctx);
					rowLayout.setLayoutParams(rowParams);
					mylayout.addView(rowLayout);
				}

				final HomePageModel model = dataList.get(i);
				View otherserviceitemView = LayoutInflater.from(ctx).inflate(
						R.layout.ad_tab11_other_service, null);
				otherserviceitemView.setLayoutParams(cellParams);
				ImageView icons = (ImageView) otherserviceitemView
						.findViewById(R.id.icons);
				TextView txtName1 = (TextView) otherserviceitemView
						.findViewById(R.id.name);

				// Grid cells reuse the header's layout but hide its icons view with GONE, so it
				// takes no space in the cell.
				icons.setVisibility(View.GONE);
				txtName1.setText(StringUtil.toString(model.getDisplayLinkName()));

				final LinearLayout finalLinearLay = rowLayout;
				otherserviceitemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CommonBusinessUtil.getInstance().jumpWebActivity(ctx, model, true);

					}
				});
				rowLayout.addView(otherserviceitemView);
				// Pads the last row. Three grid entries leave one in the second row, so one
				// invisible filler is added.
				if (i == dataList.size() - 1) {
					int count = finalLinearLay.getChildCount();
					for (int k = 0; k < columnNum - count; k++) {
						final View fillerView = LayoutInflater.from(ctx).inflate(
								R.layout.ad_tab11_other_service, null);
						fillerView.setLayoutParams(cellParams);
						fillerView.setVisibility(View.INVISIBLE);
						finalLinearLay.addView(fillerView);
					}
				}
				lineIndex++;
			}

	}

	/**
	 * @Title 名称：addCheckInGuide
	 * @description 描述：增加不动产登记办事指南
	 */
	public static void addCheckInGuide(final BaseActivity ctx,
									  List<HomePageModel> dataList, LinearLayout mylayout) {
		// A fixed three-column grid of entries, using the same row wrapping and last-row padding
		// as the other grids.
		mylayout.setPadding(0, NumberUtil.dip2px(ctx, 6), 0,NumberUtil.dip2px(ctx, 6));
		mylayout.removeAllViews();
		final float columnNum = 3f;
		int lineIndex = 1;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				columnNum);

		LinearLayout rowLayout = new LinearLayout(ctx);
		rowLayout.setLayoutParams(rowParams);
		rowParams.setMargins(0, NumberUtil.dip2px(ctx, 6), 0,
				NumberUtil.dip2px(ctx, 6));

		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f);
		mylayout.addView(rowLayout);
		for (int i = 0; i < dataList.size(); i++) {
			// With three columns, m cycles 1, 2, 0, and rows start at lineIndex 4, 7, 10 and so
			// on.
			final int m = (int) (lineIndex % columnNum);
			//需要换行
			if (m == 1 && lineIndex > columnNum) {
				rowLayout = new LinearLayout(ctx);
				rowLayout.setLayoutParams(rowParams);
				mylayout.addView(rowLayout);
			}

			final HomePageModel model = dataList.get(i);
			View checkInGuideItemView = LayoutInflater.from(ctx).inflate(
					R.layout.ad_tab11_checkin_guide, null);


			checkInGuideItemView.setLayoutParams(cellParams);
			ImageView imageView = (ImageView) checkInGuideItemView
					.findViewById(R.id.ico);
			TextView txtName = (TextView) checkInGuideItemView
					.findViewById(R.id.name);

			txtName.setText(StringUtil.toString(model.getDisplayLinkName()));
			ImageUtil.simpleLoadImage(ctx,
					StringUtil.toString(model.getPictureUrl()), imageView,
					ImageType.ImageTypeNormal);
			final LinearLayout finalLinearLay = rowLayout;
			checkInGuideItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonBusinessUtil.getInstance().jumpWebActivity(ctx, model, true);

				}
			});
			rowLayout.addView(checkInGuideItemView);
			// Pads the last row. For example, 4 entries leave 1 item in the second row, so 2
			// invisible fillers are added.
			if (i == dataList.size() - 1) {
				int count = finalLinearLay.getChildCount();
				for (int k = 0; k < columnNum - count; k++) {
					final View fillerView = LayoutInflater.from(ctx).inflate(
							R.layout.ad_tab11_checkin_guide, null);
					fillerView.setLayoutParams(cellParams);
					fillerView.setVisibility(View.INVISIBLE);
					finalLinearLay.addView(fillerView);
				}
			}
			lineIndex++;
		}
	}
}
