/*
 * Keeps the adapter, bean, stock limit and club and goods indices of one cart row binding, while
 * all three text callbacks are empty, so typing changes nothing until another path reads the
 * field.
 */
package mall.adapter;

import android.text.Editable;

import cn.pelranor.zsyl.qmdd.mall.bean.MallCarInfo.MallCarBean;

class CartTextWatcher extends CartAdapter.HolderWatcher {
    final CartAdapter adapter;
    final MallCarBean bean;
    final int maxCount;
    final int clubIndex, goodsIndex;
    CartTextWatcher(CartAdapter adapter, CartAdapter.CartViewHolder holder,
                    MallCarBean bean, int maxCount, int setp, int k){
        // HolderWatcher is inner to CartAdapter, so its constructor is invoked on the adapter as
        // enclosing instance.
        adapter.super(holder);
        this.adapter = adapter;
        this.bean = bean;
        this.maxCount = maxCount;
        this.clubIndex = setp;
        this.goodsIndex = k;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
