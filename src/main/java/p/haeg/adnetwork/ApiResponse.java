package p.haeg.adnetwork;

/** The service's answer to a report. */
public class ApiResponse {
    public String status;
}
