/*
 * Binds the four-column grid of sub-category labels inside a category row and routes a tap on a
 * label either to a list swap or to ModifyGoodsListActivity. It keeps two lists: mList, the list
 * the grid starts with, and lList, the full child list. Tapping "更多" or "收起" hands one of them to
 * the inner LAdapters through getAdapter().setList and calls notifyDataSetChanged; because
 * MBaseAdapter reads the count and the items from that LAdapters, the grid then redraws with the
 * swapped list.
 */
package com.tellerex.mall.uiModify.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.uiModify.activity.ModifyGoodsListActivity;
import com.tellerex.mall.uiModify.response.bean.ClassifyBean;
import com.tellerex.mall.uiModify.util.BaseViewHolder;

import java.util.List;

public class ClassifyGridAdapter extends MBaseAdapter<ClassifyBean> {

    private Context context;
    private List<ClassifyBean> mList;
    private List<ClassifyBean> lList;//全部分类
    private ImageLoader imageLoader;//图片加载

    public ClassifyGridAdapter(Context context, List<ClassifyBean> list, List<ClassifyBean> LongList) {
        super(context, list);
        this.context = context;
        this.mList = list;
        this.lList = LongList;
        imageLoader = MApplication.getInstance().getImageLoader();
    }

    @Override
    public void showData(BaseViewHolder holder, int position, List<ClassifyBean> mItemDataList) {
        ClassifyGridViewholder listItemViewHolder = (ClassifyGridViewholder) holder;
        // position indexes whatever list LAdapters holds now, so after a "更多" tap it reads from
        // lList.
        final ClassifyBean bt = mItemDataList.get(position);
        if(bt != null) {
            if(listItemViewHolder.title != null) {
                listItemViewHolder.title.setText(bt.class_name);
                // "收起" and "更多" are drawn orange, every other label black; the colour is set on
                // each bind because a reused holder may still carry the other colour.
                if("收起".equals(bt.class_name)) {
                    listItemViewHolder.title.setTextColor(context.getResources().getColor(R.color.common_orange));
                }else if("更多".equals(bt.class_name)) {
                    listItemViewHolder.title.setTextColor(context.getResources().getColor(R.color.common_orange));
                }else {
                    listItemViewHolder.title.setTextColor(Color.BLACK);
                }
                //监听
                listItemViewHolder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( "更多".equals(bt.class_name)) {
                            // setList alone does not redraw; the notify call makes the
                            // RecyclerView re-read getItemCount and rebind every cell.
                            getAdapter().setList(lList);
                            ClassifyGridAdapter.this.notifyDataSetChanged();
                        }else if("收起".equals(bt.class_name)) {
                            getAdapter().setList(mList);
                            ClassifyGridAdapter.this.notifyDataSetChanged();
                        } else if("低价扫货".equals(bt.class_name)) {//跳转到低价扫货的商品列表
                            Intent intent = new Intent(context, ModifyGoodsListActivity.class);
                            // These two fixed labels open the goods list by an order value ("1" or
                            // "4") and send no gc_id; any other non-empty label opens it by the
                            // bean's gc_id.
                            intent.putExtra("order", "1");
                            intent.putExtra("title", bt.class_name);
                            context.startActivity(intent);
                        }else if("热销商品".equals(bt.class_name)) {//跳转到热销商品列表
                            Intent intent = new Intent(context, ModifyGoodsListActivity.class);
                            intent.putExtra("order", "4");
                            intent.putExtra("title", bt.class_name);
                            context.startActivity(intent);
                        }else if(!"".equals(bt.class_name)){
                            Intent intent = new Intent(context, ModifyGoodsListActivity.class);
                            intent.putExtra("gc_id", bt.gc_id);
                            intent.putExtra("title", bt.class_name);
                            context.startActivity(intent);
                        }
                    }
                });

            }


        }
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        return View.inflate(context, R.layout.modify_classify_grid_item, null);
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ClassifyGridViewholder(view);
    }

    class ClassifyGridViewholder extends BaseViewHolder {
        public TextView title;

        public ClassifyGridViewholder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.gridview_item_button);

        }
    }
}
