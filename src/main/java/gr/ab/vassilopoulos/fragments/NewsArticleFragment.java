/*
 * Shows one news article. getInstance puts the NewsArticle into the arguments as a Serializable,
 * and onViewCreated reads it back and fills the image, title, text and date views.
 */
package gr.ab.vassilopoulos.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.models.NewsArticle;

public class NewsArticleFragment extends Fragment {

    private static final String NEWS_ARTICLE = "news_article";

    /**
     * Read from the arguments that getInstance sets, so a fragment that the system recreates has
     * it too.
     */
    private NewsArticle mNewsArticle;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so the layout_ attributes of the layout's root
        // are not resolved against a parent.
        return inflater.inflate(R.layout.fragment_news_article, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created through getInstance, because this cast expects the
        // Serializable stored under NEWS_ARTICLE.
        mNewsArticle = (NewsArticle) getArguments().getSerializable(NEWS_ARTICLE);

        ImageView articleImage = (ImageView) view.findViewById(R.id.iv_news_article);
        // Glide loads the image asynchronously from the article's URL, while the title, text and
        // date are set directly.
        Glide.with(getContext()).load(mNewsArticle.getmImageURL()).into(articleImage);
        ((TextView)view.findViewById(R.id.tv_news_title)).setText(mNewsArticle.getmTitle());
        ((TextView)view.findViewById(R.id.tv_news_article)).setText(mNewsArticle.getmText());
        ((TextView)view.findViewById(R.id.tv_news_date)).setText(mNewsArticle.getmDate());
    }

    public static NewsArticleFragment getInstance(NewsArticle newsArticle){
        NewsArticleFragment newsArticleFragment = new NewsArticleFragment();
        Bundle args = new Bundle();
        args.putSerializable(NEWS_ARTICLE, newsArticle);
        newsArticleFragment.setArguments(args);
        return newsArticleFragment;
    }
}
