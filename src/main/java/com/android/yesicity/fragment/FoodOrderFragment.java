/*
 * Lets the user pick dishes from a shop's menu and submit them against an existing order. The
 * fragment loads the shop's food categories, then loads the foods of the selected category into a
 * second list. Tapping a food opens a swipeable pager of large cards for that category. Both the
 * list rows and the pager cards toggle a dish in menuMap, and each toggle recomputes totalPrice
 * and the count labels from the whole map. Committing sends the selected ids to the shop service
 * and, on success, opens ConfirmSeatOrderActivity with the order, shop and selection.
 */
package com.android.yesicity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.ConfirmSeatOrderActivity;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.CategoryAdapter;
import com.android.yesicity.adapter.ViewHolder;
import com.android.yesicity.adapter.YesicityBaseAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.FoodCategories;
import com.android.yesicity.model.Foods;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.UrlModel;
import com.android.yesicity.model.YCMenu;
import com.android.yesicity.model.YCOrder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class FoodOrderFragment extends BaseFragment {
    private View view;
    private TextView titleTextView;
    private ListView categoryList;
    private CategoryAdapter categoryAdapter;
    private FoodAdapter foodAdapter;
    private ListView foodList;
    private TextView totalPriceTextView;
    private Shop shop;
    private TextView foodNumTextView;
    private TextView commitTextView;
    /**
     * Sum of the prices in menuMap, rebuilt from scratch on each toggle rather than adjusted by
     * the difference.
     */
    private float totalPrice = 0;
    /**
     * Selected dishes keyed by menu id. Putting the same id again replaces the entry, so a dish is
     * counted at most once. This map is also handed to the confirm screen.
     */
    private HashMap<Long,YCMenu> menuMap;
    private ViewPager viewPager;
    /**
     * Prebuilt pager pages, one per food of the current category; buildPager refills the list and
     * FoodPagerAdapter reads it by position.
     */
    List<View> views = new ArrayList<View>();
	private FoodPagerAdapter pagerAdapter;
	private YCOrder order;
	/**
	 * Compared with the requested id in getFoodList, where a request for this same id is skipped.
	 */
	private long categoryId;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creator must supply both arguments. Shop drives the title and the category request,
        // and order supplies the id sent when committing.
        shop = (Shop) getArguments().getSerializable("shop");
        order = (YCOrder) getArguments().getSerializable("ycorder");
        menuMap = new HashMap<Long, YCMenu>();
    }
    /**
     * Adds or replaces a dish, then re-sums every price. For example, dishes at 12 and 8 give a
     * total of 20.0, shown as "20.0元" and "共2个". The commit label is made clickable and red only
     * while the total is above zero. notifyDataSetChanged rebinds the food rows so their
     * add/reduce icons follow the new selection.
     */
    private void putOneMenu(YCMenu menu){
    	totalPrice = 0;
    	menuMap.put(menu.getId(), menu);
        Iterator iter = menuMap.entrySet().iterator(); 
        while (iter.hasNext()) { 
            Map.Entry<Long,YCMenu> entry = (Map.Entry<Long, YCMenu>) iter.next(); 
            YCMenu ycMenu = entry.getValue();
            totalPrice += ycMenu.getPrice();
        } 
        if(totalPrice>0){
            commitTextView.setClickable(true);
            commitTextView.setTextColor(Color.RED);
        }else{
            commitTextView.setClickable(false);
            commitTextView.setTextColor(Color.GRAY);
        }
        totalPriceTextView.setText(totalPrice+"元");
        foodNumTextView.setText("共"+menuMap.size()+"个");
        foodAdapter.notifyDataSetChanged();
    }
    /**
     * Works like putOneMenu but for removal. Removing an absent id changes nothing, and the total
     * is again re-summed over what remains, so removing the last dish gives 0.0.
     */
    private void removeOneMenu(long menuId){
    	totalPrice = 0;
    	menuMap.remove(menuId);
        Iterator iter = menuMap.entrySet().iterator(); 
        while (iter.hasNext()) { 
            Map.Entry<Long,YCMenu> entry = (Map.Entry<Long, YCMenu>) iter.next(); 
            YCMenu ycMenu = entry.getValue();
            totalPrice += ycMenu.getPrice();
        }
        totalPriceTextView.setText(totalPrice+"元");
        foodNumTextView.setText("共"+menuMap.size()+"个");
        foodAdapter.notifyDataSetChanged();
    }
    private boolean containsOneMenu(long menuId){
    	return menuMap.containsKey(menuId);
    }
    /**
     * The inflated view is cached in the field so the lists and the selection survive the fragment
     * being shown again. The else branch detaches the cached view from its old parent, since
     * Android throws if a view that already has a parent is added to another container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.food_order, container, false);
            titleTextView = (TextView) view.findViewById(R.id.shop_title);
            // Names longer than six characters are cut to their first five plus an ellipsis, so
            // "ABCDEFGH" becomes "ABCDE..."; a six-character name is shown whole.
            if(!TextUtils.isEmpty(shop.getName())&&shop.getName().length()>6){
                titleTextView.setText(shop.getName().substring(0, 5)+"...");
            }else{
                titleTextView.setText(shop.getName());
            }
            view.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((MainActivity) getActivity()).onNavBackClick();
                }
            });
            categoryList = (ListView) view.findViewById(R.id.category_list);
            foodList = (ListView) view.findViewById(R.id.food_list);
            foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pager overlays the list and is hidden again by a card's close button or
					// by onBackPressed.
					viewPager.setVisibility(View.VISIBLE);
					buildPager(foodAdapter.getData(),position);
				}
            });
            categoryAdapter = new CategoryAdapter(getActivity());
            foodAdapter = new FoodAdapter();
            categoryList.setAdapter(categoryAdapter);
            // Position 0 is marked selected up front to match the category whose foods the
            // category callback loads first.
            categoryAdapter.setSelectPosition(0);
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the already selected category does nothing, which avoids a redundant
                    // reload.
                    if (position != categoryAdapter.getSelectPosition()) {
                        categoryAdapter.setSelectPosition(position);
                        categoryAdapter.notifyDataSetChanged();
                        getFoodList(categoryAdapter.getItem(position).getId());
                    }
                }
            });
            foodList.setAdapter(foodAdapter);
            totalPriceTextView = (TextView) view.findViewById(R.id.total_price);
            foodNumTextView = (TextView) view.findViewById(R.id.food_num);
            commitTextView = (TextView) view.findViewById(R.id.commit);
            commitTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Argument 0 maps to order type 1 in selectMoreMenu.
					selectMoreMenu(0);
				}
			});
            
            viewPager = (ViewPager) view.findViewById(R.id.menu_pager);
            // refreshPrice needs the label fields assigned just above, so it must stay after those
            // findViewById calls.
            refreshPrice();
            // Starts the loading chain: categories load first, then the first category's foods.
            getCategoryList();
        }else{
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    public class FoodAdapter extends YesicityBaseAdapter<YCMenu> {
    	/**
    	 * One listener is shared by every row; the row's YCMenu is read back from the view tag set
    	 * in bindView.
    	 */
    	private View.OnClickListener addOrRemoveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView addImageView = (ImageView)v;
				if(containsOneMenu(((YCMenu) v.getTag()).getId())){		    
			    	removeOneMenu(((YCMenu) addImageView.getTag()).getId());	   
			    }else{
			    	putOneMenu((YCMenu) addImageView.getTag());
			    }
			}
		};
        /**
         * Builds a new row on each call and paints the add button as "reduce" when the dish is
         * already in menuMap, so the icon reflects the selection after each notifyDataSetChanged.
         */
        public View bindView(int position, YCMenu t, View convertView) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.food_item, null);
            ImageView foodCoverImageView = ViewHolder.get(view, R.id.food_cover);
            ImageLoader.getInstance().displayImage(t.getCover().getUrl(), foodCoverImageView, YesicityApplication.shopOptions);
            TextView nameTextView = ViewHolder.get(view, R.id.food_name);
            nameTextView.setText(t.getName());
            TextView priceTextView = ViewHolder.get(view, R.id.price);
            priceTextView.setText(String.valueOf(t.getPrice())+"元");
            ImageView addImg = ViewHolder.get(view, R.id.add);
            addImg.setTag(t);
            addImg.setOnClickListener(addOrRemoveListener);
            if(menuMap.containsKey(t.getId())){
        		addImg.setImageResource(R.drawable.btn_reduce_stroke_blue_normal);
        	}else{
        		addImg.setImageResource(R.drawable.btn_add_blue_normal);
        	}
            return view;
        }
    }
    
    private void refreshPrice(){
        totalPriceTextView.setText("￥"+totalPrice);
        foodNumTextView.setText("共"+menuMap.size()+"个菜");
    }

    private void getCategoryList() {
        YCQuery.getInstance().getShopService().getFoodCategories(shop.getId(), new GetFoodCategorysCallback(this));
    }

    private void getFoodList(long selectedCategoryId) {
            // Clearing before the request keeps foods of the previous category from mixing with
            // the new ones, because the response is appended with addAll.
            if(selectedCategoryId!=categoryId){        
        foodAdapter.clearNow();
        YCQuery.getInstance().getShopService().getShopMenu(selectedCategoryId, new GetFoodMenuCallback(this));
            }
    }

    static class GetFoodCategorysCallback extends BaseCallback<FoodCategories> {
        /**
         * Holds a weak reference so a pending request does not keep a closed fragment alive;
         * success and failure return quietly once the fragment has been collected.
         */
        private final WeakReference<FoodOrderFragment> mFragment;
        public GetFoodCategorysCallback(FoodOrderFragment fragment) {
            mFragment = new WeakReference<FoodOrderFragment>(fragment);
        }
        @Override
        public void success(FoodCategories response) {
            FoodOrderFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            fragment.categoryAdapter.addAll(response.getFoodCategories());
            fragment.categoryAdapter.notifyDataSetChanged();
            // An empty category list leaves the food list empty, because no menu request is made.
            if (response.getFoodCategories().size() > 0) {
                fragment.getFoodList(response.getFoodCategories().get(0).getId());
            }
        }
        public void failure(RestError error) {
            FoodOrderFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
        }
    }

    static class GetFoodMenuCallback extends BaseCallback<Foods> {
        private final WeakReference<FoodOrderFragment> mFragment;
        public GetFoodMenuCallback(FoodOrderFragment fragment) {
            mFragment = new WeakReference<FoodOrderFragment>(fragment);
        }
        @Override
        public void success(Foods response) {
            FoodOrderFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            // addAll appends to the adapter; getFoodList has already cleared it before the
            // request.
            fragment.foodAdapter.addAll(response.getFoods());
            fragment.foodAdapter.notifyDataSetChanged();
        }
        public void failure(RestError error) {
            FoodOrderFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
        }
    }
    
	/**
	 * Builds a page for every food in the list and opens the pager on the tapped position. For
	 * example, tapping the third row shows card index 2, with the others reachable by swiping. A
	 * new adapter is set each time so the pager drops pages from an earlier call.
	 */
	public void buildPager(List<YCMenu> foods, int pos){
		views.clear();
		for(int i = 0; i < foods.size(); i++){
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_menu, null);
			TextView name = (TextView) v.findViewById(R.id.name);
			name.setText(foods.get(i).getName());
			TextView price = (TextView) v.findViewById(R.id.price);
			price.setText(foods.get(i).getPrice()+"元");
			ImageView img = (ImageView) v.findViewById(R.id.menu_pic);
			ImageLoader.getInstance().displayImage(foods.get(i).getCover().getUrl(), img, YesicityApplication.shopOptions);			
			v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setVisibility(View.GONE);
				}
			});
			ImageView add = (ImageView) v.findViewById(R.id.add);
			add.setTag(foods.get(i));
			add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The card's icon is updated here directly because foodAdapter does not rebind
					// pager pages; the list rows are refreshed through putOneMenu and
					// removeOneMenu.
					if(menuMap.containsKey(((YCMenu)v.getTag()).getId())){		    
				    	removeOneMenu(((YCMenu) v.getTag()).getId());	   
				    }else{
				    	putOneMenu((YCMenu) v.getTag());
				    }
					if(menuMap.containsKey(((YCMenu)v.getTag()).getId())){
						((ImageView)v).setImageResource(R.drawable.btn_reduce_stroke_blue_normal);
					}else{
						((ImageView)v).setImageResource(R.drawable.btn_add_blue_normal);
					}
				}
			});
			if(menuMap.containsKey(foods.get(i).getId())){
				add.setImageResource(R.drawable.btn_reduce_stroke_blue_normal);
			}else{
				add.setImageResource(R.drawable.btn_add_blue_normal);
			}
			// Consuming every touch on the card keeps taps from falling through to the list
			// beneath the pager.
			v.setOnTouchListener(new View.OnTouchListener() {
			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			views.add(v);
		}
		pagerAdapter = new FoodPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(pos);
	}
	public class FoodPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {  
            container.removeView((View) object);  
        }
		
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {        
              
            container.addView(views.get(position));  
            return views.get(position);
        } 
		
	}
	private List<String> pickUpUrls(UrlModel urlModel){
		List<String> lists = new ArrayList<String>();
		lists.add(urlModel.getUrl());
		return lists;
	}
    
    /**
     * Requires a non-zero total, meaning at least one selected dish with a price. Collects the
     * selected menu ids and sends them with the order id and the user's stored token and id. Item
     * 0, 1 or 2 becomes order type 1, 2 or 3; any other value sends nothing.
     */
    public void selectMoreMenu(int item){
    	if(totalPrice!=0){
    		List<Long> foodIds = new ArrayList<Long>();
	        Iterator iter = menuMap.entrySet().iterator(); 
	        while (iter.hasNext()) { 
	            Map.Entry<Long,YCMenu> entry = (Map.Entry<Long, YCMenu>) iter.next(); 
	            Long key = entry.getKey(); 
	            foodIds.add(key);
	        }

	        switch(item){
	        case 0:
	        	YCQuery.getInstance().getShopService().orderFoodInMenu(order.getId(), sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0), foodIds,1, new OrderFoodsCallback(this));
	        	break;
	        case 1:
		        YCQuery.getInstance().getShopService().orderFoodInMenu(order.getId(), sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0), foodIds, 2, new OrderFoodsCallback(this));
	        	break;
	        case 2:
		        YCQuery.getInstance().getShopService().orderFoodInMenu(order.getId(), sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0), foodIds, 3, new OrderFoodsCallback(this));
	        	break;
	        }
    	}else{
    		Toast.makeText(getActivity(), R.string.at_least_one_dish, Toast.LENGTH_SHORT).show();
    	}
    }
    static class OrderFoodsCallback extends BaseCallback<Response> {
        private final WeakReference<FoodOrderFragment> mFragment;
        public OrderFoodsCallback(FoodOrderFragment fragment) {
            mFragment = new WeakReference<FoodOrderFragment>(fragment);
        }
        @Override
        public void success(Response response) {
        	FoodOrderFragment fragment = mFragment.get();
        	if (fragment == null || fragment.getActivity() == null) {
        		return;
        	}
        	// The whole selection map is passed on, so the confirm screen receives the dish
        	// objects and not only their ids.
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("ycorder", fragment.order);
        	bundle.putSerializable("shop", fragment.shop);
        	bundle.putSerializable("food_list", fragment.menuMap);
        	Intent i = new Intent(fragment.getActivity(), ConfirmSeatOrderActivity.class);
        	i.putExtras(bundle);
        	fragment.getActivity().startActivity(i);
        }

        public void failure(RestError error) {
            FoodOrderFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
        }

    }
	/**
	 * Returns true when it has closed a visible pager, telling the caller the back press was
	 * handled; false leaves normal back navigation to the caller. The null check covers a call
	 * before onCreateView has run.
	 */
	public boolean onBackPressed() {
	    boolean backResult;
	    if(viewPager!=null&&viewPager.getVisibility()==View.VISIBLE){
	    	viewPager.setVisibility(View.GONE);
	    	backResult = true;
	    }else{
	    	backResult = false;
	    }
	    return backResult;
	}

}
