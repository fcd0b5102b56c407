/*
 * Lets the user browse directories on external storage and save one as the edit storage path in
 * the local stat preferences. The shown path text is the only record of the current directory.
 * navigateTo writes it with the storage root replaced by "/Device", and shownPathToReal turns it
 * back for the parent entry, the new-directory dialog, the toast and the save. Browsing starts
 * from the saved path, or from FileSaver's save directory when none is saved, once both storage
 * permissions are granted. Without them, RuntimePermissionActivity is started, and a refusal
 * finishes the activity.
 */
package com.nordefen.photoeditor.gridcollages.common.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.adapter.DirAdapter;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.CreateDirectoryDialog;
import com.nordefen.photoeditor.gridcollages.util.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirSelectActivity extends AppCompatActivity {
   /**
    * Read once when the class loads; every displayed path is shown relative to this root.
    */
   public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
   private ListView dirListView;
   private List<String> subDirs = new ArrayList();
   private DirAdapter dirAdapter;
   private TextView pathView;
   private CreateDirectoryDialog addDirDialog;
   private CreateDirectoryDialog.DirectoryCreateListener dirCallback = new CreateDirectoryDialog
           .DirectoryCreateListener() {
      @Override
      public void createFailed() {
      }

      @Override
      public void createSuccess( String path ) {
         // After a directory is created, the list moves into it; a failure leaves the list
         // unchanged.
         navigateTo( path );
      }
   };

   // "parent_abc_2413" is the list entry that stands for the parent directory
   private void navigateTo( String path ) {
      if( "parent_abc_2413".equals( path ) ) {
         // The parent comes from the shown path, not from the list entry, so pathView must already
         // hold the current directory.
         File currentDir = new File( shownPathToReal() );
         String parentPath = currentDir.getParent();
         // At the file-system root, getParent returns null and nothing changes.
         if( parentPath != null ) {
            navigateTo( parentPath );
         }
      }
      else {
         File dir = new File( path );
         // Every occurrence of the root is replaced. If the root were "/storage/emulated/0", the
         // path "/storage/emulated/0/DCIM" would show as "/Device/DCIM".
         pathView.setText( path.replace( rootPath, "/Device" ) );
         subDirs.clear();
         // The storage root gets no parent entry, so the list cannot lead above it.
         if( !rootPath.equals( path ) ) {
            subDirs.add( "parent_abc_2413" );
         }
         // A missing or unreadable directory gives a list holding at most the parent entry, since
         // listFiles returns null when the directory cannot be read.
         if( dir.exists() && dir.isDirectory() ) {
            File[] subFiles = dir.listFiles();
            if( subFiles != null ) {
               for( File file: subFiles ) {
                  if( file.isDirectory() ) {
                     subDirs.add( file.getAbsolutePath() );
                  }
               }
            }
         }
         // subDirs is the same list the adapter was built with, so the adapter must be notified
         // after each rebuild.
         dirAdapter.notifyDataSetChanged();
      }
   }

   public boolean checkPermission() {
      return( ActivityCompat.checkSelfPermission( this, "android.permission.WRITE_EXTERNAL_STORAGE" ) == PackageManager.PERMISSION_GRANTED
              && ActivityCompat.checkSelfPermission( this, "android.permission.READ_EXTERNAL_STORAGE" ) == PackageManager.PERMISSION_GRANTED );
   }

   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
      switch( requestCode ) {
         // Request code 10 matches requestForPermission. The result code is ignored, and the
         // permissions are checked again directly.
         case 10:
            if( !checkPermission() ) {
               finish();
            }
            else {
               SharedPreferences shared = PreferenceHelper.getLocalStatShared( this );
               navigateTo( shared.getString( "edit_storage_path_", FileSaver.getSaveDir( this ) ) );
            }
            break;
         default:
            super.onActivityResult( requestCode, resultCode, data );
            break;

      }
   }

   @Override
   protected void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );
      setContentView( R.layout.activity_select_dir );
      pathView = (TextView)findViewById( R.id.current_path );
      dirListView = (ListView)findViewById( R.id.current_sub_dir );
      dirAdapter = new DirAdapter( this, subDirs );
      dirListView.setAdapter( dirAdapter );
      dirListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
            navigateTo( (String)parent.getItemAtPosition( position ) );
         }
      } );
      Toolbar toolbar = (Toolbar)findViewById( R.id.dir_select_toolbar );
      toolbar.setTitle( R.string.title_dir_select );
      toolbar.setTitleTextColor( getResources().getColor( R.color.main_toolbar_title_color ) );
      toolbar.setNavigationIcon( R.drawable.mix_gallery_bottom_back_normal );
      setSupportActionBar( toolbar );
      if( !checkPermission() ) {
         requestForPermission();
      }
      else {
         SharedPreferences shared = PreferenceHelper.getLocalStatShared( this );
         String editPath = shared.getString( "edit_storage_path_", FileSaver.getSaveDir( this ) );
         navigateTo( editPath );
      }
   }

   @Override
   public boolean onCreateOptionsMenu( Menu menu ) {
      getMenuInflater().inflate( R.menu.dir_select_menu, menu );
      return true;
   }

   @Override
   public boolean onOptionsItemSelected( MenuItem item ) {
      switch( item.getItemId() ) {
         case R.id.menu_add_directory:
            // The dialog is built each time with the path current at that moment.
            addDirDialog = new CreateDirectoryDialog( this, shownPathToReal(), dirCallback );
            addDirDialog.show();
            break;
         case android.R.id.home:
            finish();
            break;

      }
      // Every item, including both handled ones, is passed on to the superclass, and its result is
      // returned.
      return( super.onOptionsItemSelected( item ) );
   }

   public void requestForPermission() {
      RuntimePermissionActivity.startActivity( this, 10, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" );
   }

   public void showCurrPath( View view ) {
      Toaster.show( shownPathToReal(), 1 );
   }

   private String shownPathToReal() {
      String shown = pathView.getText().toString();
      // Reverses the display mapping: "/Device/DCIM" becomes rootPath + "/DCIM". Text without the
      // prefix is returned as is.
      if( shown.startsWith( "/Device" ) ) {
         return rootPath + shown.substring( "/Device".length() );
      }
      return shown;
   }

   public void useDir( View view ) {
      String newDirPath = shownPathToReal();
      File file = new File( newDirPath );
      // Only an existing directory is saved. commit writes synchronously before the activity
      // finishes.
      if( file.exists() && file.isDirectory() ) {
         PreferenceHelper.getLocalStatShared( this ).edit().putString( "edit_storage_path_", newDirPath ).commit();
         Toaster.show( this, newDirPath, 1 );
         finish();
      }
      else {
         Toaster.show( this, getString( R.string.change_storage_path_failed ), 1 );
      }
   }
}
