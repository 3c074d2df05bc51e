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

    /**
     * Set only by getInstance. An instance created any other way has it null, and onViewCreated
     * dereferences it.
     */
    private NewsArticle mNewsArticle;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the inflated root gets no layout params from a container.
        return inflater.inflate(R.layout.fragment_news_article, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView articleImage = ((ImageView)view.findViewById(R.id.iv_news_article));
        Glide.with(getContext()).load(mNewsArticle.getmImageURL()).into(articleImage);
        ((TextView)view.findViewById(R.id.tv_news_title)).setText(mNewsArticle.getmTitle());
        ((TextView)view.findViewById(R.id.tv_news_article)).setText(mNewsArticle.getmText());
        ((TextView)view.findViewById(R.id.tv_news_date)).setText(mNewsArticle.getmDate());
    }

    public static NewsArticleFragment getInstance(NewsArticle newsArticle){
        NewsArticleFragment newsArticleFragment = new NewsArticleFragment();
        // The article is kept in a field, not in the arguments Bundle.
        newsArticleFragment.mNewsArticle = newsArticle;
        return newsArticleFragment;
    }
}
