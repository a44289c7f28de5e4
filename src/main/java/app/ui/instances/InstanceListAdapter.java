/*
 * Shows the instances of one Account in a RecyclerView, one row per instance, with its name, an
 * edit icon and a delete icon. The edit icon passes the row's current position to the
 * OnEditListener, and the delete icon opens a confirmation dialog. Confirming removes the instance
 * from the Account's own list and animates the removal. It then saves the whole Account as JSON in
 * the preference store under the instance-list key. Once no rows remain, it swaps the list for the
 * empty view. The Account is shared by reference, so removals are visible to whoever passed it in.
 */
package app.ui.instances;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Account;
import app.model.Instance;
import preferences.PreferenceKeys;
import preferences.PreferenceStore;
import com.google.gson.Gson;
import org.dralatec.arcos.otp.ApplicationContextHolder;
import org.dralatec.pam.otp.R;

public class InstanceListAdapter extends RecyclerView.Adapter<InstanceListAdapter.InstanceViewHolder> {

  private LayoutInflater inflater;
  /**
   * The Account whose list backs the rows; deletions change that list directly.
   */
  private Account instances;
  private RecyclerView recyclerView;
  /**
   * Shown in place of the RecyclerView after the last instance is deleted.
   */
  private TextView emptyView;
  private Context context;

  private OnEditListener editListener;
  private ApplicationContextHolder contextHolder;


  @Override
  public InstanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflater.inflate(R.layout.list_row, parent, false);
      return new InstanceViewHolder(view);
  }


  public class InstanceViewHolder extends RecyclerView.ViewHolder {

      ImageView deleteButton;
      ImageView editButton;
      TextView nameText;

      InstanceViewHolder(View view) {
          super(view);
           nameText = view.findViewById(R.id.tv_instance_name);
           deleteButton = view.findViewById(R.id.iv_recylebin);
           editButton = view.findViewById(R.id.iv_edit);

      }
  }

  public InstanceListAdapter(Context context, Account instances, RecyclerView recyclerView,
         TextView emptyView, OnEditListener editListener, ApplicationContextHolder contextHolder) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.instances = instances;
      this.recyclerView = recyclerView;
      this.emptyView = emptyView;
      this.editListener = editListener;
      this.contextHolder = contextHolder;
  }

  @Override
  public void onBindViewHolder(final InstanceViewHolder holder, int position) {
      // The index must lie within the Account's list, which holds while getItemCount reports the
      // size of that same list.
      Instance current = instances.getInstances().get(holder.getAdapterPosition());
      holder.nameText.setText(current.getName());
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // The position is read at click time, not bind time, so a row shifted by an earlier
              // deletion still deletes its current entry.
              deleteInstance(holder.getAdapterPosition());
          }
      });

      holder.editButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              editListener.onEdit(holder.getAdapterPosition());
          }
      });
  }

  @Override
  public int getItemCount() {
      // A null list counts as zero rows.
      return (instances.getInstances() != null) ? instances.getInstances().size() : 0;
  }

  public void deleteInstance(final int position) {
      if (instances != null) {
          new AlertDialog.Builder(context)
                  .setTitle("Delete Instance")
                  .setMessage("Are you sure you want to delete this entry?")
                  .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {
                          // Uses the position captured when the delete icon was tapped.
                          instances.getInstances().remove(position);
                          notifyItemRemoved(position);
                          // Rebinds the rows after the removed one so their positions stay in
                          // step; for example, removing index 1 of 4 rebinds from index 1 for the
                          // 3 that remain.
                          notifyItemRangeChanged(position, instances.getInstances().size());
                          Gson gson = new Gson();
                          String json = gson.toJson(instances);
                          // Persists the whole Account, so the stored JSON matches the list just
                          // edited.
                          PreferenceStore.putString(context, PreferenceKeys.INSTANCE_LIST, json);
                          Toast.makeText(context, "Instance deleted.", Toast.LENGTH_SHORT).show();
                          // Only a confirmed deletion hides the list; nothing in this adapter
                          // shows it again.
                          if(getItemCount() == 0) {
                              recyclerView.setVisibility(View.GONE);
                              emptyView.setVisibility(View.VISIBLE);
                          }
                      }
                  })
                  .setNegativeButton(android.R.string.no, null)
                  .setIcon(android.R.drawable.ic_dialog_alert).show();

      }
  }


  /**
   * The host implements this to edit the instance at the given adapter position.
   */
  public interface OnEditListener {
      void onEdit(int position);
  }


}
