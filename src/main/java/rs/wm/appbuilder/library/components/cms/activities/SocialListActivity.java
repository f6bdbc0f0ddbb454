package rs.wm.appbuilder.library.components.cms.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.HeaderComponent;
import rs.wm.appbuilder.library.components.cms.adapters.SocialListAdapter;
import rs.wm.appbuilder.library.model.export.BackgroundExport;
import rs.wm.appbuilder.library.model.export.CmsExport;
import rs.wm.appbuilder.library.model.export.HeaderExport;

/**
 * Who liked an item, or who is going to an event.
 */
public class SocialListActivity extends AppCompatActivity {

    public enum SocialListType {
        LIKE, GOING
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_list_layout);

        Bundle extras = getIntent().getExtras();
        CmsExport cmsExport = extras.getParcelable("cms_item");
        SocialListType type = (SocialListType) extras.getSerializable("social_list_type");
        BackgroundExport backgroundData = extras.getParcelable("background_extra");
        HeaderExport headerData = extras.getParcelable("header_extra");

        if (backgroundData != null && backgroundData.bgColor != null) {
            findViewById(R.id.social_list_container).setBackgroundColor(backgroundData.bgColor);
        }
        if (headerData != null) {
            ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
            Toolbar toolbar = HeaderComponent.createView(LayoutInflater.from(this), toolbarContainer, headerData, true);
            toolbarContainer.addView(toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = (ListView) findViewById(R.id.social_list);
        listView.setAdapter(new SocialListAdapter(type, null, cmsExport.getId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
