/*
 * Hosts one of two panels chosen by the type argument: type 2 shows a read-only summary of a
 * ServiceStationBean, and type -1 shows a three-level region picker. For the picker, the top-level
 * regions are loaded asynchronously with an AgentRegionList request and listed in a RecyclerView.
 * Choosing a region with children records its id and name and moves the list to those children.
 * Choosing one without children reports the joined names and the recorded ids to
 * OnItemSelectListener and closes the dialog. The province and city headers above the list step
 * back to an earlier level by resetting the shared level state.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.adapter.SelectRegionAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.RegionBean;
import com.dorratec.unicorn.model.ServiceStationBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SlidingWindowDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView provincial;//省级区域
    private TextView city;//市级区域
    private TextView county;//县级区域
    private OnItemSelectListener onItemSelectListener;

    /**
     * list holds the top level loaded from the server and is shown again when stepping back to the
     * province level. cityList and countyList hold the children shown at the two lower levels.
     */
    private List<RegionBean> list;
    private SelectRegionAdapter adapter;
    /**
     * regionList and regionTitles grow in step, one id and one name per chosen level with
     * children. regionList gets one extra id, the leaf's, just before onConfirm.
     */
    private List<Integer> regionList;
    private List<RegionBean> cityList;
    private List<RegionBean> countyList;
    private RecyclerView recyclerView;
    private ServiceStationBean station;
    private List<String> regionTitles;
    private int dialogType;
    private ImageView delete;
    TextView shopNameInfo;
    TextView applicantNameInfo;
    TextView phoneInfo;
    TextView addressInfo;
    TextView introducerPhoneInfo;
    TextView introducerAccountInfo;

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * type picks the panel (2 or -1); the station is only read back when type is 2.
     */
    public static SlidingWindowDialog newInstance(int type, ServiceStationBean serviceStationBean) {
        SlidingWindowDialog dialog = new SlidingWindowDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("station", serviceStationBean);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must run first, because dialogType decides which layout is inflated and initLayout
        // branches on it too.
        readArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        rootView = getActivity().getLayoutInflater().inflate(dialogType == 2 ? R.layout.dialog_show_station_info : R.layout.dialog_address_info, null);
        builder.setView(rootView);
        initLayout();
        AlertDialog alertDialog = builder.create();
        setAlpha(alertDialog);
        return alertDialog;
    }

    private void initLayout() {
        if (dialogType == 2) {
            initStationInfo();
        } else if (dialogType == -1) {
            showAddressInfo();
        }
    }

    private void setAlpha(final AlertDialog alertDialog) {
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void readArguments() {
        if (getArguments() != null) {
            dialogType = getArguments().getInt("type");
            // The station is deserialized only for type 2. For other types station stays null, and
            // showStationInfo is not reached.
            if (dialogType == 2) {
                station = (ServiceStationBean) getArguments().getSerializable("station");
            }
        }
    }

    private void initStationInfo() {
        delete = rootView.findViewById(R.id.iv_delete);
        shopNameInfo = rootView.findViewById(R.id.tv_shop_name_info);
        applicantNameInfo = rootView.findViewById(R.id.tv_applicant_name_info);
        phoneInfo = rootView.findViewById(R.id.tv_phone_info);
        addressInfo = rootView.findViewById(R.id.tv_address_info);
        introducerPhoneInfo = rootView.findViewById(R.id.tv_introducer_phone_info);
        introducerAccountInfo = rootView.findViewById(R.id.tv_introducer_account_info);
        showStationInfo();
        delete.setOnClickListener(this);
    }

    private void showStationInfo() {
        shopNameInfo.setText(station.getStore());
        applicantNameInfo.setText(station.getApplicant());
        phoneInfo.setText(station.getPhone());
        addressInfo.setText(station.getAddress());
        introducerPhoneInfo.setText(station.getIntroducePhone());
        introducerAccountInfo.setText(station.getIntroduceCode());
    }

    private void showAddressInfo() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        delete = rootView.findViewById(R.id.iv_delete);
        provincial = rootView.findViewById(R.id.tv_address_provincial);
        city = rootView.findViewById(R.id.tv_address_city);
        county = rootView.findViewById(R.id.tv_address_country);
        delete.setOnClickListener(this);
        provincial.setOnClickListener(this);
        city.setOnClickListener(this);
        county.setOnClickListener(this);
        initRecyclerView();
        // This runs after initRecyclerView so that list and adapter exist when the response
        // arrives and fills them.
        loadRegionData();
    }

    private void initRecyclerView() {
        list = new ArrayList<>();
        regionList = new ArrayList<>();
        regionTitles = new ArrayList<>();
        adapter = new SelectRegionAdapter(list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SelectRegionAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position, RegionBean region) {
                // Level state: a null cityList means the province level, and a null countyList
                // means the city level. toNextRegion must run before these lists are assigned
                // because it uses the same null checks to decide which header to update.
                if (region.hasChild()) {
                    toNextRegion(region);
                    if (cityList == null) {
                        cityList = region.getChildList();
                        adapter.update(cityList);
                    } else if (countyList == null) {
                        countyList = region.getChildList();
                        adapter.update(countyList);
                    }
                } else {
                    // Joins the chosen names with no separator and then the leaf name. For
                    // example, titles A and B with leaf C give ABC, and regionList ends with the
                    // ids of A, B and C.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < regionTitles.size(); i++) {
                        String title = regionTitles.get(i);
                        builder.append(title);
                    }
                    builder.append(region.getName());
                    regionList.add(region.getRegionId());
                    onItemSelectListener.onConfirm(builder.toString(), regionList);
                    dismiss();
                }

            }
        });
    }

    private void toNextRegion(RegionBean region) {
        regionList.add(region.getRegionId());
        regionTitles.add(region.getName());
        // With cityList still null, this region is a province, so the province header shows its
        // name and the city header appears. With only countyList null, it is a city and the city
        // header is updated. At deeper levels neither header changes, though the id and name are
        // still recorded above.
        if (cityList == null) {
            provincial.setText(StringUtils.hideKeyword(region.getName(), 7));
            provincial.setTextColor(Color.parseColor("#ff333333"));
            provincial.setEnabled(true);
            city.setVisibility(View.VISIBLE);
        } else if (countyList == null) {
            city.setText(StringUtils.hideKeyword(region.getName(), 7));
            city.setTextColor(Color.parseColor("#ff333333"));
            city.setEnabled(true);
            county.setVisibility(View.VISIBLE);
        }
    }

    private void loadRegionData() {
        // Posts an AgentRegionList request with the current User.session. Retrofit on Android
        // delivers the callback on the main thread, so the adapter and views can be updated
        // directly inside it.
        ParameterFactory factory = new ParameterFactory(User.session, "AgentRegionList");
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // The loading indicator is closed on every outcome, both here and in onFailure.
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }

                    ResultJson result = response.body();
                    // Regions are added only when the body exists and isSuccess and isH are both
                    // true. Otherwise the server message, or a generic one for a missing body, is
                    // shown as a toast.
                    if (result != null && result.isSuccess() && result.isH()) {
                        list.addAll(RegionBean.arrayFromData(result.getDataJson()));
                        adapter.update(list);
                    } else {
                        ToastUtils.showCenter(result == null ? "网络异常" : result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable e) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                dismiss();
                break;
            case R.id.tv_address_provincial:
                // The province header hides both lower headers and disables the province and city
                // headers so they can't be tapped again at this level. The top-level list is then
                // shown again.
                city.setVisibility(View.GONE);
                county.setVisibility(View.GONE);
                provincial.setEnabled(false);
                city.setEnabled(false);
                adapter.update(list);
                cityList = null;
                countyList = null;
                // back to the province level: forget every chosen level
                regionTitles.clear();
                regionList.clear();
                break;
            case R.id.tv_address_city:
                county.setVisibility(View.GONE);
                // cityList still holds the children of the chosen province, so it is shown again
                // and only the county state is dropped.
                adapter.update(cityList);
                city.setEnabled(false);
                countyList = null;
                // These are removals by index, so they drop the city entry. For the List<Integer>,
                // remove(1) is remove(int index), not the Integer value 1. The city header is only
                // enabled after a city is chosen, and disabled again with the province header, so
                // index 1 exists.
                regionTitles.remove(1);
                regionList.remove(1);
                break;
            default:
                break;

        }
    }

    public interface OnItemSelectListener {
        void onConfirm(String location, List<Integer> regionList);
    }

}
