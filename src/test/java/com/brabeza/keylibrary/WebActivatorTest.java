package com.brabeza.keylibrary;

import static org.junit.jupiter.api.Assertions.*;

import activationservice.ActivationServiceStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebActivatorTest {
    private HttpServer service;

    @BeforeEach
    void startService() throws Exception {
        service = ActivationServiceStub.start(0);
        System.setProperty("keylibrary.activationUrl",
                "http://127.0.0.1:" + service.getAddress().getPort() + ActivationServiceStub.PATH);
    }

    @AfterEach
    void stopService() {
        service.stop(0);
        System.clearProperty("keylibrary.activationUrl");
    }

    @Test
    void refusedActivationGivesStatusAndMessage() throws Exception {
        String rawKey = new LicenseKey("Ann Smith", 3, null, new Products[]{Products.SPV},
                LicenseTypes.FullNotActivated).RawKey;
        WebActivationResult result = new WebActivator().Activate(rawKey, "Ann Smith", "ann@example.com");
        assertTrue(result.RequestCompleted);
        assertTrue(result.ActivationFailed);
        assertEquals(403, result.ErrorCode);
        assertEquals("activation of key " + rawKey + " is refused", result.ErrorMessage);
    }

    @Test
    void missingEmailOrServiceGivesItsResult() throws Exception {
        WebActivationResult missingEmail = new WebActivator().Activate("key", "Ann Smith", "");
        assertEquals(400, missingEmail.ErrorCode);
        assertEquals("missing email", missingEmail.ErrorMessage);

        service.stop(0);
        WebActivationResult noAnswer = new WebActivator().Activate("key", "Ann Smith", "ann@example.com");
        assertTrue(noAnswer.RequestCompleted);
        assertTrue(noAnswer.ActivationFailed);
        assertEquals(0, noAnswer.ErrorCode);
    }
}
