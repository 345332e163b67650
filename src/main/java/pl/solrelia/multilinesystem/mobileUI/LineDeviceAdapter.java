/*
 * Binds LineDevice records to rows of the item_line_device layout for a RecyclerView. Each text
 * view shows a resource label followed by the field's value, or is hidden when the value is null
 * or empty. Pressing a row's delete button passes the device and its current position to the
 * owner's listener. The owner calls removeItem once its delete has succeeded.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_values.LineDevice;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class LineDeviceAdapter extends RecyclerView.Adapter<LineDeviceAdapter.ViewHolder> {
    /**
     * The same list object the caller passed in; removeItem changes it in place.
     */
    private List<LineDevice> devices;
    private OnDeleteClickListener deleteClickListener;
    private Context context;
    public interface OnDeleteClickListener {
        void onDeleteClick(LineDevice device, int position);
    }

    public LineDeviceAdapter(List<LineDevice> devices, OnDeleteClickListener deleteClickListener) {
        this.devices = devices;
        this.deleteClickListener = deleteClickListener;
        // Label strings are read through the activity held by ContextsHandle, not through the
        // parent view's context.
        this.context = ContextsHandle.getInstance().appCompatActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LineDevice device = devices.get(position);
        // Each field is shown as "label value"; for example a model of "X200" gives the model
        // label, a space, then "X200".
        setTextOrHide(holder.tvType, context.getString(R.string.typ), device.type);
        setTextOrHide(holder.tvStage, context.getString(R.string.stage), device.stage);
        setTextOrHide(holder.tvIp, context.getString(R.string.ip_address), device.ipAddress);
        setTextOrHide(holder.tvModel, context.getString(R.string.model), device.model);
        setTextOrHide(holder.tvSerialNo, context.getString(R.string.numer_seryjny), device.serialNo);
        setTextOrHide(holder.tvProtocol, context.getString(R.string.protocol), device.protocol);
        setTextOrHide(holder.tvParameters, context.getString(R.string.parametry), device.parameters);
        setTextOrHide(holder.tvDescription, context.getString(R.string.opis), device.description);
        setTextOrHide(holder.tvRepIp, context.getString(R.string.repetytor_ip), device.repIp);

        holder.btnDelete.setOnClickListener(v -> {
            if (deleteClickListener != null) {
                // The position is read when the click happens, not the one captured at bind time,
                // because earlier removals shift later rows without rebinding them.
                deleteClickListener.onDeleteClick(device, holder.getAdapterPosition());
            }
        });
    }


    /**
     * Visibility is set in both branches because rows are recycled, and a view hidden for one
     * device must show again for the next.
     */
    private void setTextOrHide(TextView textView, String label, String value) {
        if (value == null || value.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(label + " " + value);
        }
    }
    /**
     * Removes one entry and tells RecyclerView only that slot changed, so later rows shift without
     * a full rebind; the position must be a valid index into the list.
     */
    public void removeItem(int position) {
        devices.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Looks up every child view once per inflated row so that binding does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvStage, tvType, tvIp, tvModel, tvSerialNo, tvProtocol, tvParameters, tvDescription, tvRepIp;
        Button btnDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStage = itemView.findViewById(R.id.tvStage);
            tvType = itemView.findViewById(R.id.tvType);
            tvIp = itemView.findViewById(R.id.tvIp);
            tvModel = itemView.findViewById(R.id.tvModel);
            tvSerialNo = itemView.findViewById(R.id.tvSerialNo);
            tvProtocol = itemView.findViewById(R.id.tvProtocol);
            tvParameters = itemView.findViewById(R.id.tvParameters);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvRepIp = itemView.findViewById(R.id.tvRepIp);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
