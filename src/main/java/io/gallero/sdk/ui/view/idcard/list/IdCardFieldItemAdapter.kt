/*
 * Binds the scanned fields into a RecyclerView. Each row is inflated from the field item layout
 * and filled from its field plus the configuration fetched from the provider at bind time. A
 * configuration change therefore shows on rows bound after it. DiffUtil matches rows by field
 * type.
 */
package io.gallero.sdk.ui.view.idcard.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.idcard.R
import javax.inject.Provider

/**
 * Shows each field with its label (in the primary colour), its text, and the picture it was read
 * from when it has no text, such as the photo and the signature.
 */
class IdCardFieldItemAdapter(
    private val context: Context,
    private val configuration: Provider<IdCardFieldListView.Configuration>
) : ListAdapter<IdScanResult.Field, IdCardFieldItemAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.id_card_field_title)
        val value: TextView = view.findViewById(R.id.id_card_field_value)
        val image: ImageView = view.findViewById(R.id.id_card_field_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.gallero_sdk_idcard_field_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val field = getItem(position)
        // Fetched on every bind instead of once, so the current colours and texts are used.
        val configuration = configuration.get()
        // A custom translation for the type wins. Without one, the enum name is shown, e.g.
        // "Surname".
        holder.title.text = configuration.customTranslationMap[field.type] ?: field.type.name
        holder.title.setTextColor(configuration.primaryColor)
        holder.value.text = field.text ?: configuration.imageTitle
        // The picture is used only for a field without text, and such a field shows imageTitle as
        // its value. A text field hides the image even if it has a source.
        val picture = field.visualSource.takeIf { field.text == null }
        holder.image.setImageBitmap(picture)
        holder.image.visibility = if (picture != null) View.VISIBLE else View.GONE
    }

    /**
     * Two fields of the same type count as the same row, so a re-read field updates its row in
     * place. Contents are compared with equals.
     */
    private companion object DIFF : DiffUtil.ItemCallback<IdScanResult.Field>() {
        override fun areItemsTheSame(oldItem: IdScanResult.Field, newItem: IdScanResult.Field) = oldItem.type == newItem.type

        override fun areContentsTheSame(oldItem: IdScanResult.Field, newItem: IdScanResult.Field) = oldItem == newItem
    }
}
