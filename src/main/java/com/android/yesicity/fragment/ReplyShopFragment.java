/*
 * Form for posting a review of either a shop or an item, chosen by the "type" argument. onCreate
 * reads the type and stores the "id" argument in shopid or itemId. onCreateView builds the form
 * once, showing the price field for shops or the star rating and a three-choice radio group for
 * items. Star taps set rate and redraw the stars; the send tap validates the fields, shows the
 * updating dialog and posts a map of form values to the shop or item service. SendCommentCallback,
 * holding the fragment weakly, refreshes the shop detail and navigates back on success, or shows
 * the error description on failure.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;

public class ReplyShopFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ImageView rate1;
	private ImageView rate2;
	private ImageView rate3;
	private ImageView rate4;
	private ImageView rate5;
	private EditText priceEditText;
	private RadioGroup radioGroup;
	private EditText contentEditText;
	/**
	 * 0 means no star chosen; the star taps set 1 to 5. It is sent through String.valueOf on a
	 * float, so 3 is sent as "3.0".
	 */
	private float rate = 0;
	private TextView sendTextView;
	/**
	 * Starts at 2, the value the formula gives for the first radio button, and is sent unchanged
	 * if the checked button never changes; shop reviews do not send it.
	 */
	private int review_value = 2;
	/**
	 * Only the id matching type is set; the other stays 0.
	 */
	private long shopid = 0;
	private long itemId = 0;
    private View navBackTextView;
    private View priceLayout;
    private View rateLayout;
    private View rateDivider;
	
	private int type = 0;//0 店铺评论 1 项目的评论

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A missing "type" reads as 0, so the form defaults to a shop review.
        type = getArguments().getInt("type");
        if (type == 0) {
            shopid = getArguments().getLong("id");
        } else {
            itemId = getArguments().getLong("id");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Built only on the first call and kept, so the entered values survive coming back to this
        // fragment.
        if (view == null) {
            view  = inflater.inflate(R.layout.reply_shop_edit, container, false);

            navBackTextView = view.findViewById(R.id.nav_back);
            navBackTextView.setOnClickListener(this);

            sendTextView = (TextView) view.findViewById(R.id.send);
            sendTextView.setOnClickListener(this);

            rate1 = (ImageView)view.findViewById(R.id.rate1);
            rate1.setOnClickListener(this);

            rate2 = (ImageView)view.findViewById(R.id.rate2);
            rate2.setOnClickListener(this);

            rate3 = (ImageView)view.findViewById(R.id.rate3);
            rate3.setOnClickListener(this);

            rate4 = (ImageView)view.findViewById(R.id.rate4);
            rate4.setOnClickListener(this);

            rate5 = (ImageView)view.findViewById(R.id.rate5);
            rate5.setOnClickListener(this);

            priceEditText = (EditText) view.findViewById(R.id.price_edit);

            contentEditText = (EditText) view.findViewById(R.id.body);

            radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);

            priceLayout = view.findViewById(R.id.price_layout);
            rateLayout = view.findViewById(R.id.rate_layout);
            rateDivider = view.findViewById(R.id.rate_divider);

            // Shop reviews hide the stars, so rate stays 0 and is sent as "0.0".
            if (type == 0) {
                radioGroup.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
                rateLayout.setVisibility(View.GONE);
                rateDivider.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
                rateDivider.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
                radioGroup.setSelected(true);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        // 2 minus the checked button's position in the group: 2, 1 or 0.
                        review_value = 2 - group
                                .indexOfChild(group.findViewById(checkedId));
                    }
                });
            }
        } else {
            // A kept view may still be attached to its old parent and must be detached before
            // being returned for a new container.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
		return view;
	}

	/**
	 * Fills every star up to i and empties the rest: with i = 3, stars 1-3 are filled and 4-5 are
	 * empty.
	 */
	private void refreshRateView(int i) {
		rate1.setImageResource(getStarResource(1, i));
		rate2.setImageResource(getStarResource(2, i));
		rate3.setImageResource(getStarResource(3, i));
		rate4.setImageResource(getStarResource(4, i));
		rate5.setImageResource(getStarResource(5, i));
	}
	
	/**
	 * Star index is filled when it is at or below the chosen rating, e.g. index 2 with rating 4 is
	 * filled.
	 */
	private int getStarResource(int index, int i) {
		return index <= i?R.drawable.store_rate_star_fill:R.drawable.store_rate_star_empty;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
            ((ITalkToActivity)getActivity()).onNavBackClick();
            break;
        case R.id.send:
            // Checks run in order and the first one that fails shows its toast and returns before
            // any dialog appears: items need a rating, shops need a price, and both need body
            // text.
            if (type == 1 && rate == 0) {
                Toast.makeText(getActivity(), R.string.need_rate, Toast.LENGTH_SHORT).show();
                return;
            }
            if (type == 0 && TextUtils.isEmpty(priceEditText.getText().toString().trim())) {
                Toast.makeText(getActivity(), R.string.need_price, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                Toast.makeText(getActivity(), R.string.need_shop_content, Toast.LENGTH_SHORT).show();
                return;
            }
            // Both maps carry body, rate, access_token and user_id; the shop map adds price and
            // the item map adds review_value.
            if (type == 0) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("body", contentEditText.getText().toString().trim());
                map.put("rate", String.valueOf(rate));
                map.put("price", priceEditText.getText().toString().trim());
                map.put("access_token", sharedPreferences.getString("access_token", null));
                map.put("user_id", String.valueOf(sharedPreferences.getInt("user_id", 0)));
                ((ITalkToActivity)getActivity()).showUpdateingDialog();
                YCQuery.getInstance().getShopService().commentShop(shopid, map, new SendCommentCallback(this));
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("body", contentEditText.getText().toString().trim());
                map.put("rate", String.valueOf(rate));
                map.put("review_value", String.valueOf(review_value));
                map.put("access_token", sharedPreferences.getString("access_token", null));
                map.put("user_id", String.valueOf(sharedPreferences.getInt("user_id", 0)));
                ((ITalkToActivity)getActivity()).showUpdateingDialog();
                YCQuery.getInstance().getItemService().doComment(itemId, map, new SendCommentCallback(this));
            }
			break;
		// Each star redraws the row and then stores its rating, e.g. rate5 fills all five stars
		// and sets rate to 5.
		case R.id.rate1:
			refreshRateView(1);
			rate = 1;
			break;
		case R.id.rate2:
			refreshRateView(2);
			rate = 2;
			break;
		case R.id.rate3:
			refreshRateView(3);
			rate = 3;
			break;
		case R.id.rate4:
			refreshRateView(4);
			rate = 4;
			break;
		case R.id.rate5:
			refreshRateView(5);
			rate = 5;
			break;
		default:
			break;
		}
	}

	/**
	 * Static and holding the fragment through a WeakReference so a pending request does not keep
	 * it alive; the Response body is not read.
	 */
	static class SendCommentCallback extends BaseCallback<Response> {
		private final WeakReference<ReplyShopFragment> mFragment;

		public SendCommentCallback(ReplyShopFragment fragment) {
			this.mFragment = new WeakReference<ReplyShopFragment>(fragment);
		}

		@Override
		public void success(Response response) {
            ReplyShopFragment fragment = mFragment.get();
            // Without a fragment or activity nothing runs, not even the dialog removal. Otherwise
            // the shop detail is refreshed first, then the dialog is removed and navigation goes
            // back.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            ((ITalkToActivity)fragment.getActivity()).onRefreshShopDetail(fragment);
            ((ITalkToActivity)fragment.getActivity()).removeUpdateDialog();
            ((ITalkToActivity)fragment.getActivity()).onNavBackClick();
		}

		@Override
		public void failure(RestError error) {
			ReplyShopFragment fragment = mFragment.get();
			// On failure the form keeps its values, so the user can correct them and send again.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity)fragment.getActivity()).removeUpdateDialog();
			Toast.makeText(fragment.getActivity(),
                    error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
