/*
 * Binds a list of saved work records to rows that show name, code and year. Each row has a delete
 * button that, after confirmation, removes the record from workdetailssavetable and restarts
 * ViewRecords, and a view button that swaps the row's arrow icon for the record's stored image.
 * The adapter reads the caller's list directly, and each row's listeners capture the position and
 * holder from the bind that set them.
 */
package nic.mactionsoft_live.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.util.List;

import nic.mactionsoft_live.R;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import nic.mactionsoft_live.entities.WorkListEntity;

public class recordsAdapter extends RecyclerView.Adapter<recordsAdapter.MyViewHolder>
{

    private List<WorkListEntity> records;
    private Context context;
    /**
     * delete, viewBtn and workList are adapter-wide and are overwritten by every bind and holder
     * creation, so they refer to the last row bound or created.
     */
    public Button delete,viewBtn;
    WorkListEntity workList =null;
    SQLiteDatabase sqLiteDatabase;
    public recordsAdapter(List<WorkListEntity> list, Context context)
    {
        if(records!=null)
            records.clear();
        // The caller's list is kept by reference; getItemCount and every bind read it directly.
        this.records = list;
        this.context=context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_list_row, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        workList = records.get(position);

        holder.workName.setText(workList.getWorkName());
        holder.workCode.setText(workList.getWorkCode());
        holder.year.setText(workList.getYear());
        holder.imgIcon.setImageResource(R.drawable.arrow);

        // use the buttons of the row being bound
        delete=holder.itemView.findViewById(R.id.delete);
        viewBtn=holder.itemView.findViewById(R.id.viewRecord);

        delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

// 1. Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext(), R.style.MyAlertDialogStyle);


// 2. Chain together various setter methods to set the dialog characteristics
                builder.setMessage("Delete this data?");
                builder.setCancelable(false);
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataBaseHandler db = new DataBaseHandler(context);
                        sqLiteDatabase = db.getReadableDb();
                        // workPlaceCount is parsed as the integer key passed to deleteRow; a
                        // non-numeric value throws NumberFormatException here before anything is
                        // deleted.
                        db.deleteRow(Integer.parseInt(records.get(position).getWorkPlaceCount()), "workdetailssavetable", sqLiteDatabase);
                        sqLiteDatabase.close();
                        Toast.makeText(context, "Record Deleted", Toast.LENGTH_SHORT).show();

                        // Instead of updating the adapter, the list screen is started again so it
                        // reloads from the database; NEW_TASK lets the start work from a context
                        // that is not an Activity.
                        Intent intent = new Intent(context, ViewRecords.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);


                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }

                });

// 3. Get the AlertDialog from create()
                builder.create().show();

            }
        });

        viewBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // The stored bytes are decoded on each tap; bytes that are not an image make
                // decodeStream return null, which clears the icon.
                ByteArrayInputStream bis = new ByteArrayInputStream(records.get(position).getImg());
                Bitmap bmp = BitmapFactory.decodeStream(bis);
                holder.imgIcon.setImageBitmap(bmp);
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return records.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView workName,workCode, year;
        ImageView imgIcon,imageView;

        /**
         * Looks up the row views once per holder; it also sets the adapter-wide button fields,
         * which the next bind sets again.
         */
        public MyViewHolder(View view)
        {
            super(view);
            workName = view.findViewById(R.id.workName);
            workCode = view.findViewById(R.id.workCode);
            year = view.findViewById(R.id.year);
            imgIcon=view.findViewById(R.id.imgIcon);
            delete=view.findViewById(R.id.delete);
            viewBtn=view.findViewById(R.id.viewRecord);
        }
    }
}
