/*
 * Quartz job that prints its fire time under the label "EXE 2 MIN" on each firing, then calls the
 * static PCloud.revisarPeticiones.
 */
package jalralio.secloud.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import jalralio.secloud.PCloud;

public class SincronizarPetJob implements Job {

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
       System.out.println("EXE 2 MIN: " + jec.getFireTime());
       PCloud.revisarPeticiones();
    }
    
}
