/*
 * Feeds a GridView whose first cell shows a camera icon without a checkbox and whose other cells
 * show the images in list, so list index is always position minus one. getView reuses cells
 * through a ViewHolder stored as the view tag. It tags each image view with its path so the loader
 * callback can find the matching cell in mGridView. Ticking a checkbox updates the ImageInfo and
 * the static PhotoMainActivity.SELECT_COUNT, then notifies the optional listener.
 */
package com.image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.image.activity.PhotoMainActivity;
import com.image.bean.ImageInfo;
import com.image.util.ImageContants;
import com.image.util.NativeImageLoader;
import com.image.view.MyCheckbox;
import com.image.view.MyImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter
{
	Context context;
	
	/**
	 * 图片集
	 */
	private List<ImageInfo> list;
	private GridView mGridView;
	protected LayoutInflater mInflater;
	
    /**
     * Shared by every cell: each measurement overwrites it, and loadNativeImage receives the size
     * measured last, or 0,0 before any cell is measured.
     */
    private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象
	
	private RadioButtonClickListener radioButtonClickListener = null;

	/**
	 * 重复点击
	 */
	private ClickUtil cu = ClickUtil.getInstance();
    
	public ImageAdapter(Context context, List<ImageInfo> list, GridView mGridView)
	{
		this.context = context;
		this.list = list;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setRadioButtonClickListener(RadioButtonClickListener radioButtonClickListener){
		this.radioButtonClickListener = radioButtonClickListener;
	}

	@Override
	public int getCount()
	{
		// One extra cell for the camera at position 0, so an empty list still yields one cell.
		return list.size() + 1;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return ImageType.values().length;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// The returned ordinals stay below the two ImageType values that getViewTypeCount reports.
		return position == 0 ? ImageType.CAMER.ordinal():ImageType.IMAGE.ordinal();
	}

	@Override
	public Object getItem(int position)
	{
		// Meaningful only from position 1; position 0 is the camera cell and has no list entry.
		return list.get(position - 1);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	    final ViewHolder viewHolder;
	    final boolean isCamera = position == 0;
	    if (convertView == null)
	    {
	        convertView = mInflater.inflate(R.layout.photo_main_image_item, null);
	        viewHolder = new ViewHolder();
	        viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.image_item_image);
	        viewHolder.mCheckBox = (MyCheckbox) convertView.findViewById(R.id.image_item_select);
	        //用来监听ImageView的宽和高
	        viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
	            @Override
	            public void onMeasureSize(int width, int height)
	            {
	                mPoint.set(width, height);
	            }
	        });
	        convertView.setTag(viewHolder);
	    }
	    else
	    {
	        viewHolder = (ViewHolder) convertView.getTag();
	       	// A recycled cell may still show an earlier bitmap, so it is reset to the placeholder
	       	// first.
	       	viewHolder.mImageView.setImageResource(R.drawable.image_default);
	    }
	    if(isCamera){
	    	//打开相机
	        viewHolder.mImageView.setImageResource(R.drawable.camera);
	        viewHolder.mCheckBox.setVisibility(View.GONE);
	    }else{
	    	//打开相册
	    	String path = list.get(position-1).getPath();
	        //给ImageView设置路径Tag，这是异步加载图片的小技巧
	        viewHolder.mImageView.setTag(path);
	        final ViewHolder holder = viewHolder;
	        // The listener is set again on every bind, so a recycled view acts on its current
	        // position.
	        holder.mCheckBox.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					//避免重复点击
					if(cu.isDouble()){
						return;
					}
					
					boolean isChecked = !holder.mCheckBox.getChecked();
					//如果选择多于ImageContants.MAX_IMAGE_LENGTH张，则不能选择
					if (isChecked &&  PhotoMainActivity.SELECT_COUNT >= ImageContants.MAX_IMAGE_LENGTH)
					{
						// Checking is refused once SELECT_COUNT reaches MAX_IMAGE_LENGTH, so with
						// 9 the tenth tick shows this toast; unchecking is always allowed.
						Toast.makeText(context, "最多只能选择" + ImageContants.MAX_IMAGE_LENGTH + "张图片...", Toast.LENGTH_SHORT).show();
					}
					else
					{
						if(isChecked){
							// The static count is kept in step with the checked flags of the
							// ImageInfo entries.
							PhotoMainActivity.SELECT_COUNT++;
						}else{
							PhotoMainActivity.SELECT_COUNT--;
						}
						holder.mCheckBox.setChecked(isChecked);
						
						//更改选中情况
						list.get(position-1).setChecked(isChecked);
						
						//校验发送按钮的状态
						if(radioButtonClickListener != null){
							radioButtonClickListener.checkSendButtonState();
						}
					}
				}
			});
	        
	        //判断是否被选中
	        holder.mCheckBox.setChecked(list.get(position-1).getChecked());
	        
	        //利用NativeImageLoader类加载本地图片
	        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, new NativeImageLoader.NativeImageCallBack()
	        {
	            @Override
	            public void onImageLoader(Bitmap bitmap, String path)
	            {
	                // The cell may have been recycled for another path by now; the tag lookup
	                // finds only a view still bound to this path.
	                ImageView imageView = (ImageView) mGridView.findViewWithTag(path);
	                if (bitmap != null && imageView != null)
	                {
	                    imageView.setImageBitmap(bitmap);
	                }
	            }
	        });
	        // A bitmap returned at once is shown directly; otherwise the placeholder stays until
	        // the callback sets the image.
	        if (bitmap != null)
	        {
	            viewHolder.mImageView.setImageBitmap(bitmap);
	        }
	        else
	        {
	            viewHolder.mImageView.setImageResource(R.drawable.image_default);
	        }
	    }
	    return convertView;
	}
	
	public void setList(List<ImageInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Kept as the tag of each inflated cell so reuse needs no second findViewById.
	 */
	public class ViewHolder
	{
	    public MyImageView mImageView;
	    public MyCheckbox mCheckBox;
	}
	
	enum ImageType{
		CAMER,IMAGE
	}
	
	public interface RadioButtonClickListener{
		void checkSendButtonState();
	}
	
	public RadioButtonClickListener getRadioButtonClickListener() {
		return radioButtonClickListener;
	}
}
