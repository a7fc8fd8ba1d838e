/*
 * Entry point that reads startType (default LOCAL) and spring.profiles.active (default prod) from
 * system properties, converts them to enum constants, and starts the server over HTTP through
 * Start. Before startup, the callback runs DependentFrontendImpl.process and copies
 * applets.api.http.port into tomcatPort.
 */
package com.brivitra.client.applets.main;

import com.cloudrelation.customer.product.start.DependentFrontendImpl;
import com.cloudrelation.customer.product.start.SpringProfile;
import com.cloudrelation.customer.product.start.Start;
import com.cloudrelation.customer.product.start.StartBefore;
import com.cloudrelation.customer.product.start.StartOption;
import com.cloudrelation.customer.product.start.StartProtocol;
import com.cloudrelation.customer.product.start.StartType;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppletsClientApiApp {

    final static Logger LOGGER = LoggerFactory.getLogger(AppletsClientApiApp.class);

    public static void main(final String[] args) throws IOException {
        final String configStartType = System.getProperty("startType", StartType.LOCAL.name());

        // valueOf throws IllegalArgumentException when the property names no constant, so an
        // unknown value aborts startup.
        final StartType startType = StartType.valueOf(configStartType);

        String configSpringProfile = System.getProperty("spring.profiles.active", "prod");

        SpringProfile springProfile = SpringProfile.valueOf(configSpringProfile);

        final StartOption option = new StartOption(springProfile, startType, StartProtocol.HTTP);
        final Start start = new Start(option);
        start.run(new StartBefore() {
            public boolean before(String profile, Map<String, String> defaultProfile) {
                DependentFrontendImpl dependentFrontend = new DependentFrontendImpl();
                // An IOException from frontend processing is only printed, and startup continues.
                try {
                    dependentFrontend.process();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // System.setProperty throws NullPointerException when applets.api.http.port is
                // unset, because getProperty then returns null.
                System.setProperty("tomcatPort", System.getProperty("applets.api.http.port"));
                return true;
            }
        }, null);
    }

}
