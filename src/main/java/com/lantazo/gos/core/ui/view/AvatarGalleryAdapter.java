/*
 * Steps through a fixed table of avatar pairs, each an id and a drawable, showing the current one
 * in an ImageView. The constructor swaps the requested id's entry into slot 0, where selection
 * starts, and next and prev move the selection within the table's bounds.
 */
package com.lantazo.gos.core.ui.view;

import android.widget.ImageView;

import com.lantazo.gos.R;

import java.util.Random;

public class AvatarGalleryAdapter {

	static int[][] images = {{0, R.drawable.av0}, {1, R.drawable.av1}, {2, R.drawable.av2},
		{3, R.drawable.av3}, {4, R.drawable.av4}, {5, R.drawable.av5}, {6, R.drawable.av6},
		{7, R.drawable.av7}, {8, R.drawable.av8}, {9, R.drawable.av9}, {10, R.drawable.av10},
		{11, R.drawable.av11}, {12, R.drawable.av12}, {13, R.drawable.av13}};
	
	public int selected = 0;
	private ImageView avatar;
	
	public AvatarGalleryAdapter(ImageView avatar, int selectedIndex){
		this.avatar = avatar;
		int pos = 0;
		while(images[pos][0] != selectedIndex) pos++;
		int[] av = images[0];
		images[0] = images[pos];
		images[pos] = av;
		updateAvatar();
	}
	
	public AvatarGalleryAdapter(ImageView avatar){
		this(avatar, new Random(System.currentTimeMillis()).nextInt(images.length));
	}
	
	public void next(){
		if(selected < images.length - 1) selected++;
		updateAvatar();
	}
	
	public void prev(){
		if(selected > 0) selected--;
		updateAvatar();
	}
	
	void updateAvatar(){
		avatar.setImageResource(images[selected][1]);
	}
	
	public boolean isFirst(){
		return selected == 0;
	}
	
	public boolean isLast(){
		return selected == (images.length - 1);
	}
	
	public int getSelectedAvatarId(){
		return images[selected][0];
	}
	
}
