/*
 * A list row for one news article. The constructor inflates the news row and caches the logo,
 * title and date views, and bindData fills them from the article each time the row is bound or
 * rebound.
 */
package gr.ab.vassilopoulos.ui.views;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.models.NewsArticle;
import gr.ab.vassilopoulos.ui.views.abs.AbsViewHolder;

public class NewsArticleViewHolder extends AbsViewHolder<NewsArticle> {

    private ImageView mIvNewsLogo;

    private TextView mTvNewsTitle;
    private TextView mTvNewsDate;

    public NewsArticleViewHolder(ViewGroup parent) {
        // The row is inflated unattached; the parent only supplies layout parameters for the root.
        super((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news, parent, false));

        mIvNewsLogo = (ImageView) itemView.findViewById(R.id.iv_news_logo);

        mTvNewsTitle = (TextView) itemView.findViewById(R.id.tv_news_title);
        mTvNewsDate = (TextView) itemView.findViewById(R.id.tv_news_date);
    }

    @Override
    public void bindData(NewsArticle data, int position) {
        // The news placeholder stays up while the article image loads, and a new into call on a
        // reused row replaces the load started for its previous article.
        Glide.with(itemView.getContext())
                .load(data.getmImageURL())
                .placeholder(R.drawable.ic_news_placeholder)
                .into(mIvNewsLogo);
        mTvNewsTitle.setText(data.getmTitle());
        // The date is shown exactly as the article provides it.
        mTvNewsDate.setText(data.getmDate());
    }
}
