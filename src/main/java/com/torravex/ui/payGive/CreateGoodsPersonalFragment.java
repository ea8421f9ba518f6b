/*
 * Edits the goods name, description and images of one delivery order. The order comes from the
 * constructor, or is rebuilt from the JSON arguments, and is shown in two text fields and an image
 * adapter. Images are held in a separate JSON-copied list, so the order is only changed when the
 * OK button's upload finishes. onCreate has to run before onViewCreated, because the view setup
 * reads both deliveryOrder and images.
 */
package com.torravex.ui.payGive;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torravex.R;
import com.torravex.model.OrderEntity;
import com.torravex.model.UploadImageEntity;
import com.quasalix.core.ui.BaseActivity;
import com.quasalix.core.ui.CommonFragment;
import com.torravex.ui.common.UploadImageAdapter;
import com.quasalix.core.ui.widget.ScrollLayout;

import java.util.List;

public class CreateGoodsPersonalFragment extends CommonFragment {
    /**
     * Argument key under which the order is stored as JSON, so that onCreate can rebuild it after
     * the system re-creates the fragment.
     */
    private static final String deliveryOrderKey = "CreateGoodsPersonalFragmentDeliveryOrderKey";

    private ScrollLayout scrollLayout;
    private RecyclerView imageRecycler;
    EditText nameEdit;
    EditText countEdit;
    private Button okButton;

    UploadImageAdapter imageAdapter;
    OrderEntity.DeliveryOrdernEntity deliveryOrder;
    List<UploadImageEntity> images;

    public CreateGoodsPersonalFragment() {
    }

    /**
     * Keeps the order by reference and also serializes it into the arguments. This gives onCreate
     * both of its paths.
     */
    public CreateGoodsPersonalFragment(OrderEntity.DeliveryOrdernEntity deliveryOrder) {
        this.deliveryOrder = deliveryOrder;

        Bundle arguments = new Bundle();
        arguments.putString(deliveryOrderKey, new Gson().toJson(deliveryOrder));
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller reads its own order back, so the constructor's order is the one edited. A
        // fragment the system re-created has none and edits a copy from the arguments.
        if (deliveryOrder == null) {
            deliveryOrder = new Gson().fromJson(getArguments().getString(deliveryOrderKey), OrderEntity.DeliveryOrdernEntity.class);
        }

        // copies the order images through a JSON round trip
        images = new Gson().fromJson(new Gson().toJson(deliveryOrder.getListOfOrderImage()), new TypeToken<List<UploadImageEntity>>() {
        }.getType());
    }
    private void initViews(){
        scrollLayout = (ScrollLayout) getView().findViewById(R.id.slScroll);
        imageRecycler = (RecyclerView) getView().findViewById(R.id.rvImages);
        nameEdit = (EditText) getView().findViewById(R.id.etName);
        countEdit = (EditText) getView().findViewById(R.id.etCount);
        okButton = (Button) getView().findViewById(R.id.btnOk);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the shared action bar shows this screen's title again after
        // another screen has changed it.
        BaseActivity.getCurrentActivity().getSupportActionBar().setTitle("货物信息");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so any layout params from the container are not applied to
        // the root view.
        return inflater.inflate(R.layout.pg_create_goods_personal, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        scrollLayout.bindScrollTriggers(nameEdit, countEdit);

        // countEdit shows and edits the order's desc field rather than a number. The OK handler
        // writes it back through setDesc.
        nameEdit.setText(deliveryOrder.getGoods());
        countEdit.setText(deliveryOrder.getDesc());
        // Closing the screen any other way leaves the order's goods, desc and images unchanged.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //完成
                // The images are uploaded first; the edited copy then goes back with the goods
                // and desc (same fields as OrderImageEntity, converted through JSON).
                imageAdapter.uploadImages("delivery_note", new Runnable() {
                    @Override
                    public void run() {
                        // Text is read only at this point, after the upload callback, so edits
                        // made while the upload runs are still included.
                        deliveryOrder.setGoods(nameEdit.getText().toString());
                        deliveryOrder.setDesc(countEdit.getText().toString());
                        deliveryOrder.setListOfOrderImage(new Gson().<List<OrderEntity.OrderImageEntity>>fromJson(new Gson().toJson(images), new TypeToken<List<OrderEntity.OrderImageEntity>>() {
                        }.getType()));
                        // Finishing the activity hands control back to the caller, which then
                        // reads the fields just set on deliveryOrder.
                        getActivity().finish();
                    }
                });
            }
        });
        // The click handler reads imageAdapter only when a click happens, so creating the adapter
        // after the listener is attached is fine. It is given the images list, which the handler
        // later converts.
        imageAdapter = new UploadImageAdapter(BaseActivity.getCurrentActivity(), imageRecycler, false);
        imageAdapter.setImageList(images);
        // Loads the adapter's rows from the image list that was just set.
        imageAdapter.loadData(null);
    }
}
