/*
 * Shows a QR code for a content string tied to an order and offers a share action. The constructor
 * stores the order as Gson JSON in the arguments, along with the code. onCreate restores both and
 * draws the bitmap once, onResume sets the title and share action, and onViewCreated puts the
 * bitmap into the image view.
 */
package com.torravex.ui.order;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.torravex.R;
import com.quasalix.core.util.QrCodeHelper;
import com.torravex.model.OrderEntity;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.quasalix.core.ui.CommonActivity;

public class OrderQrCodeFragment extends CommonFragment
{
    private static final String orderKey = "OrderQrCodeFragmentOrderKey";
    private static final String contentKey = "OrderQrCodeFragmentContentKey";

    OrderEntity order;

    private String content;

    Bitmap qrBitmap;

    public OrderQrCodeFragment()
    {
    }

    public OrderQrCodeFragment(OrderEntity order, String code)
    {
        // onCreate overwrites both fields with values parsed from the arguments, so from then on
        // order is a new object with the same content, not the instance passed here.
        this.order = order;

        this.content = code;

        Bundle arguments = new Bundle();
        arguments.putString(orderKey, new Gson().toJson(order));
        arguments.putString(contentKey, code);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read back from the arguments, so a fragment the system re-creates shows the same order.
        order = new Gson().fromJson(getArguments().getString(orderKey), OrderEntity.class);
        content = getArguments().getString(contentKey);

        // Generated once at 300x300 when the fragment is created, so every recreated view reuses
        // the same bitmap.
        qrBitmap = QrCodeHelper.INSTANCE.createQrCode(content, 300, 300);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set on every resume; OrderDetailFragment also changes this activity's action menu
        // through setActionMenu, so this page sets its own share action again when it comes back.
        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("付即送");
        ((CommonActivity) getActivity()).setActionMenu("分享",
                getResources().getDrawable(R.mipmap.ic_share2), new ShareQrClickListener(this));
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.order_qrcode, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ((ImageView) getView().findViewById(R.id.ivQrCode)).setImageBitmap(qrBitmap);

    }
}
