/*
 * Declares the backend's endpoints for Retrofit. Every call is a form-encoded POST whose fields
 * are named by @Field. Each method returns an unexecuted Call<Request> that the caller must
 * enqueue or execute before anything is sent.
 */
package api;

import co.obdetro.myticketvipvalidator.models.Request;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The backend's six calls. Each answers a Request whose success is "1" when it worked. */
public interface ApiService {
    @FormUrlEncoded
    @POST("login")
    Call<Request> login(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("events")
    Call<Request> getEvents(@Field("username") String username);

    @FormUrlEncoded
    @POST("clients")
    Call<Request> getClients(@Field("idEvent") String idEvent);

    @FormUrlEncoded
    @POST("tickets")
    Call<Request> getTickets(@Field("idEvent") String idEvent, @Field("idClient") String idClient);

    /** code is "TICKET-id-id2", as the ticket list builds it and as it is typed or scanned. */
    @FormUrlEncoded
    @POST("validate")
    Call<Request> validateTicket(@Field("idEvent") String idEvent, @Field("code") String code);

    /** type is "FISICO" or "ONLINE". */
    @FormUrlEncoded
    @POST("report")
    Call<Request> getReport(@Field("idEvent") String idEvent, @Field("type") String type);
}
