package nic.mactionsoft_live;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.List;

import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import nic.mactionsoft_live.entities.PlanunitEntity;
import nic.mactionsoft_live.utility.Encrypt;

public class LoginTest extends AppTest {

    @Test
    public void onlineLoginStoresTheUserAndOpensTheHomePage() {
        login();
        String userId = Encrypt.encrypt(app.getString(R.string.encryptKey), "10001");
        assertEquals(userId, app.getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("userId", ""));
        DataBaseHandler db = new DataBaseHandler(app);
        SQLiteDatabase sqLiteDatabase = db.getReadableDb();
        List<PlanunitEntity> planUnits = db.getplanUnitList(userId, sqLiteDatabase);
        assertEquals("[Gram Panchayat Alpha, Gram Panchayat Beta]", planUnits.toString());
        assertEquals(userId, db.checkuserExist(USER, Encrypt.convert_Md5(PASSWORD), sqLiteDatabase));
    }
}
