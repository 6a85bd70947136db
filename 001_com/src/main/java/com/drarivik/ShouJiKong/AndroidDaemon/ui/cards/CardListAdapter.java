/*
 * Adapts a list of card maps into ListView rows of two kinds, button cards and text cards, chosen
 * by each map's cardtype value. getView inflates a new row only when no recycled one is passed,
 * tagging it with a holder of its child views; every call then converts the map into a CardItem
 * and binds text, click listener and logo onto that holder. The tapped view's id is set to the
 * card id so the shared click listener can tell cards apart. Logos come from bundled drawables for
 * small ids or from the image loader for ids at or above LOGO_ID_THRESHOLD.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

import java.util.ArrayList;
import java.util.HashMap;

public class CardListAdapter extends BaseAdapter
{
    /**
     * These match the cardtype values in the maps and double as ListView view types, so they must
     * stay 0 and 1.
     */
    final int TYPE_BUTTON = 0;
    final int TYPE_TEXT = 1;
    
    /**
     * Card ids at or above this load a remote logo; smaller ids use bundled drawables.
     */
    public final int LOGO_ID_THRESHOLD = 50;

    /**
     * Each map needs Integer values under id, cardtype and apkid, since getCardItem and
     * getItemViewType unbox them; a missing key makes unboxing throw.
     */
    private ArrayList<HashMap<String, Object>> cards;
    private final Context context;
    private final View.OnClickListener clickListener;

    /**
     * The list is held by reference, so changes made to it later are seen by the adapter.
     */
    public CardListAdapter(Context context, ArrayList<HashMap<String, Object>> cards, View.OnClickListener clickListener)
    {
        this.cards = cards;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount()
    {
        return cards.size();
    }

    @Override
    public Object getItem(int position)
    {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids do not follow a card when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // ListView recycles rows per view type, so this value must lie in 0..1 to match
        // getViewTypeCount; for example cardtype 1 only ever reuses text rows.
        return (Integer) cards.get(position).get("cardtype");
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View cardView;

        // A recycled row was built for the same view type, so its tag already holds the matching
        // holder and needs no new inflation.
        if (convertView == null)
        {
            int type = getItemViewType(position);
            cardView = createCardView(parent, type);
        }
        else
        {
            cardView = convertView;
        }

        // Binding runs on both paths, because a recycled row still shows the previous card's data.
        CardItem cardItem = getCardItem(position);
        bindView(cardView, cardItem);

        return cardView;
    }
    
    private void bindView(View view, CardItem cardItem)
    {
        // Without a click listener nothing is bound, leaving freshly inflated rows blank.
        if(view == null || clickListener == null)
        {
            return;
        }

        int cardType = cardItem.getCardType();
        if(cardType == TYPE_BUTTON)
        {
            bindButtonCard(view, cardItem);
        }
        else if(cardType == TYPE_TEXT)
        {
            bindTextCard(view, cardItem);
        }
    }
    

    private void bindTextCard(View view, CardItem cardItem)
    {
        // The cast relies on the row having been inflated by inflateTextCard; a null tag skips
        // binding.
        TextCardHolder holder = (TextCardHolder)view.getTag();
        if(holder != null)
        {
            holder.title.setText(cardItem.getShowText());
            holder.subtitle.setText(cardItem.getBtnText());
            // Setting the view id to the card id lets the listener find the card from
            // view.getId(); for example card 3 gives the subtitle id 3.
            holder.subtitle.setId(cardItem.getId());
            holder.subtitle.setOnClickListener(clickListener);
            holder.logoCard.setCardId(cardItem.getApkId());
            
            // Example: id 60 with a logo url loads a thumbnail remotely; id 3 shows card_logo_3;
            // id 7 or 0 falls back to default_logo.
            if (cardItem.getId() >= LOGO_ID_THRESHOLD)
            {
                if (cardItem.getLogoUrl()!=null)
                {
                    // Builds the thumbnail address from the full logo url and the thumb url list.
                    String logoUrl = BitmapUtils.buildThumbnailUrl(cardItem.getLogoUrl(),
                            cardItem.getLogoThumbUrls()); // 获取小图url
                    
                    loadLogo(holder.logoCard, logoUrl, cardItem.getApkId(), true);
                }
            }
            else
            {
                if (cardItem.getId() == 1)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_1);
                }
                else if (cardItem.getId() == 2)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_2);
                }
                else if (cardItem.getId() == 3)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_3);
                }
                else if (cardItem.getId() == 4)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_4);
                }
                else if (cardItem.getId() == 5)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_5);
                }
                else
                {
                    holder.logoCard.setImageResource(DrawableRes.default_logo);
                }
            }
        }
    }

    private void bindButtonCard(View view, CardItem cardItem)
    {
        ButtonCardHolder holder = (ButtonCardHolder)view.getTag();
        if(holder != null)
        {
            holder.title.setText(cardItem.getShowText());
            holder.button.setText(cardItem.getBtnText());
            // Same id trick as the text card: the button's id becomes the card id.
            holder.button.setId(cardItem.getId());
            holder.button.setOnClickListener(clickListener);
            holder.logoCard.setCardId(cardItem.getApkId());

            if (cardItem.getId() >= LOGO_ID_THRESHOLD)
            {
                if (cardItem.getLogoUrl()!=null)
                {
                    String logoUrl = BitmapUtils.buildThumbnailUrl(cardItem.getLogoUrl(),
                            cardItem.getLogoThumbUrls()); // 获取小图url
                    
                    loadLogo(holder.logoCard, logoUrl, cardItem.getApkId(), true);
                }
            }
            else
            {
                if (cardItem.getId() == 1)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_1);
                }
                else if (cardItem.getId() == 2)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_2);
                }
                else if (cardItem.getId() == 3)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_3);
                }
                else if (cardItem.getId() == 4)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_4);
                }
                else if (cardItem.getId() == 5)
                {
                    holder.logoCard.setImageResource(DrawableRes.card_logo_5);
                }
                else
                {
                    holder.logoCard.setImageResource(DrawableRes.default_logo);
                }
            }
        }
    }

    /**
     * Builds a fresh CardItem on every call, so edits to the returned item never change the
     * backing map.
     */
    public CardItem getCardItem(int position)
    {
        CardItem cardItem = new CardItem();
        HashMap<String, Object> data = cards.get(position);

        cardItem.setId((Integer)data.get("id"));
        cardItem.setCardType((Integer)data.get("cardtype"));

        cardItem.setApkId((Integer)data.get("apkid"));
        
        cardItem.setShowText((String)data.get("showtext"));
        cardItem.setBtnText((String)data.get("btntext"));
        cardItem.setAction((String)data.get("action"));
        cardItem.setLogoUrl((String)data.get("logourl"));
        cardItem.setLogoThumbUrls((String)data.get("logothurls"));

        return cardItem;
    }

    /**
     * Returns null for a type other than 0 or 1, since neither branch runs.
     */
    private View createCardView(ViewGroup parent, int type)
    {
        View child = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        if(type == TYPE_BUTTON)
        {
            child = inflateButtonCard(parent, inflater);
        }
        else if(type == TYPE_TEXT)
        {
            child = inflateTextCard(parent, inflater);
        }

        return child;
    }

    private View inflateButtonCard(ViewGroup parent, LayoutInflater inflater)
    {
        View child;

        // Passing false for attachToRoot lets ListView add the row itself while the parent's
        // layout params still apply.
        child = inflater.inflate(LayoutRes.card_item_button, parent, false);

        ButtonCardHolder holder = createButtonHolder(child);
        child.setTag(holder);

        return child;
    }

    private View inflateTextCard(ViewGroup parent, LayoutInflater inflater)
    {
        View child;

        child = inflater.inflate(LayoutRes.card_item_text, parent, false);

        TextCardHolder holder = createTextHolder(child);
        child.setTag(holder);

        return child;
    }

    private ButtonCardHolder createButtonHolder(View view)
    {
        ButtonCardHolder holder = new ButtonCardHolder(this);

        holder.title = (TextView)view.findViewById(IdRes.card_title);
        holder.button = (Button)view.findViewById(IdRes.card_button);
        holder.logoCard = (AppCardViewNew)view.findViewById(IdRes.card_logo);

        return holder;
    }

    private TextCardHolder createTextHolder(View view)
    {
        TextCardHolder holder = new TextCardHolder(this);

        holder.title = (TextView)view.findViewById(IdRes.card_title);
        // The text layout reuses the card_button id for its subtitle view.
        holder.subtitle = (TextView)view.findViewById(IdRes.card_button);
        holder.logoCard = (AppCardViewNew)view.findViewById(IdRes.card_logo);

        return holder;
    }
    
    /**
     * position here receives the apk id, which is also written to the card as its id and handed to
     * the loader and callback.
     */
    private void loadLogo(AppCardViewNew card, String url, int position, boolean needRound)
    {
        // The same scene id goes to the loader, the callback and applyImage, so all three refer to
        // one request.
        final int SCENE_ID = 287;

        card.setCardId(position);

        CardImageCallback callback = new CardImageCallback(card, position, SCENE_ID);
        CachedBitmap temp = ImageLoader.getInstance().loadImageByNumber(SCENE_ID, url, position, 1, callback, needRound);
        // A non-null result is applied at once; otherwise the default logo shows until the
        // callback applies a loaded image.
        if (temp != null)
        {
            card.applyImage(position, temp, SCENE_ID);
        }
        else
        {
            card.setImageResource(DrawableRes.default_logo);
        }
    }
}
