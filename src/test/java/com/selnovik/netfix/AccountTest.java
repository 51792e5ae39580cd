package com.selnovik.netfix;

import static com.selnovik.netfix.TestApp.signIn;
import static org.junit.Assert.assertEquals;

import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInOpensMainActivityWithTheSession() {
        MainActivity main = signIn("budi", "123456");
        assertEquals("NETFix", ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals("T001", new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("id"));
    }
}
