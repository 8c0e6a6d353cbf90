/*
 * Shows one shop's name and description, taken from the Shop passed as the "shop" argument, under
 * a back icon that asks the hosting activity to navigate back. onCreate reads the argument before
 * onCreateView uses it, and the view is built once and then reused.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Shop;

public class ShopDescriptionFragment extends BaseFragment{
	
	private View view;
	private ImageView navImageView;
	private Shop shop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with a bundle holding a Shop under "shop"; onCreateView
		// reads it without a null check.
		shop = (Shop)getArguments().getSerializable("shop");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
		
		// Reused on later calls after being detached from its old parent, since a view can have
		// only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.shop_description, container, false); 
			
			TextView descriptionTextView = (TextView) view.findViewById(R.id.description);
			descriptionTextView.setText(shop.getDesc());
			
			TextView titleTextView = (TextView) view.findViewById(R.id.title);
			titleTextView.setText(shop.getName());
			
			navImageView = (ImageView) view.findViewById(R.id.nav_back);
			// Going back is left to the host activity, which must implement ITalkToActivity for
			// the cast to succeed.
			navImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity)getActivity()).onNavBackClick();
				}
			});	
			
		} else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
            	parent.removeView(view);
            }
        }
		return view;
	}
}
