/*
 * The host's part, as a short example: starts the microservice layer and keeps the node running.
 */
package example;

import kd.bos.mservice.service.MServiceStartService;

public class StartMService {

    public static void main(String[] args) throws InterruptedException {
        new MServiceStartService().start();
        Thread.currentThread().join();
    }
}
